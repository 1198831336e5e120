/*
 * Drives the app's launch path: the launcher intent starts the splash, and the test follows
 * whichever screen the splash opens. On a first run that screen is the four-page guide, whose last
 * page leads to Home; once the first-run flag is cleared, it is Home directly. The other tests
 * check two things: each bottom tab of Home shows only its own fragment, and the guide's pages
 * rebuild their image and last-page button after the activity is recreated. launch() is shared by
 * the first two tests.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.R;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.fragment.ChanPinPage2;
import com.velrivex.activity.fragment.HomePageFragment;
import com.velrivex.activity.fragment.MeFragment;
import com.velrivex.activity.fragment.MomBabyFragment;
import com.velrivex.activity.fragment.MonitorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    /**
     * Builds the splash with the launcher intent and waits until it has queued another activity,
     * because that start does not happen during setup. It then returns the activity that the
     * queued intent leads to.
     */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageOpensHome() throws Exception {
        Activity guide = launch();
        assertTrue(guide instanceof StartPageActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.startpage_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages. Idling the main looper lets the pager attach that
        // page's fragment, so its view and button exist before the click.
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment last = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        last.getView().findViewById(R.id.start_fragment_but).performClick();
        assertTrue(follow(guide) instanceof HomeActivity);
    }

    @Test
    public void laterStartOpensHome() throws Exception {
        // Setting the flag under FIRSTRUN_KEY to false before launching makes the splash go
        // straight to Home instead of the guide.
        SharedPrefrencesTool.setFirstRun(RuntimeEnvironment.getApplication(), "FIRSTRUN_KEY", false);
        assertTrue(launch() instanceof HomeActivity);
    }

    @Test
    public void eachTabShowsItsFragment() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The three arrays are parallel: clicking tabs[i] must make hosts[i] the only visible
        // container, and hosts[j] must always hold shown[j]. For example, home_homepagerfragment
        // holds MonitorFragment and home_communityfragment holds HomePageFragment.
        int[] tabs = {R.id.home_radiobut1, R.id.home_radiobut2, R.id.home_radiobut3, R.id.home_radiobut4, R.id.home_radiobut5};
        int[] hosts = {R.id.home_homepagerfragment, R.id.home_monitorfragment, R.id.home_communityfragment,
                R.id.home_hotmomnewfragment, R.id.home_mefragment};
        Class<?>[] shown = {MonitorFragment.class, ChanPinPage2.class, HomePageFragment.class, MomBabyFragment.class, MeFragment.class};
        // Walking from the fifth tab down to the first ends on the first tab, so every tab, the
        // first included, is clicked while a different one is showing.
        for (int i = tabs.length - 1; i >= 0; i--) {
            ((RadioButton) home.findViewById(tabs[i])).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int j = 0; j < hosts.length; j++) {
                Fragment f = home.getSupportFragmentManager().findFragmentById(hosts[j]);
                assertTrue(shown[j].isInstance(f));
                // Exactly one container is visible per click. For i = 2, only hosts[2] reports
                // visible, and the other four must report hidden.
                assertEquals(i == j, f.isVisible());
            }
        }
    }

    @Test
    public void guideKeepsItsPagesAcrossARotation() throws Exception {
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.startpage_viewpager)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate(); // the pages shown are built again by the system, from what they saved
        StartPageActivity guide = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With current item 3, the pager keeps pages 2 and 3 alive, because its default offscreen
        // limit is one page on each side. Each restored page must have its image back, but only
        // page 3 shows the start button.
        for (int page = 2; page <= 3; page++) {
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
            // The restored fragments are therefore found by that tag, not by calling getItem,
            // which may build new ones.
            View shown = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.startpage_viewpager + ":" + page).getView();
            assertTrue(((ImageView) shown.findViewById(R.id.start_fragment_image)).getDrawable() != null);
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, shown.findViewById(R.id.start_fragment_but).getVisibility());
        }
        // Clicking the button on the restored last page shows that its click listener also
        // survived the recreation.
        guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.startpage_viewpager + ":3").getView()
                .findViewById(R.id.start_fragment_but).performClick();
        assertTrue(follow(guide) instanceof HomeActivity);
    }
}
