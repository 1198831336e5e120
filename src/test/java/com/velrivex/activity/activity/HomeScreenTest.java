/*
 * Robolectric tests of the home screen's side drawer, its start-up version check and its back key.
 * Each test builds HomeActivity against the stub server. The version tests set the server's stored
 * version before building, so the reply decides whether the update dialog appears; that dialog is
 * recognised by its confirm button. settleRequests lets a test wait for replies that leave nothing
 * on screen to wait for.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.CommunityActivity;
import com.velrivex.activity.ExpertsAskedActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.util.DataCallBack;
import com.velrivex.activity.util.HttpHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** Home's drawer and its update check (its five tabs: StartTest). */
public class HomeScreenTest extends AppTest {

    @Test
    public void drawerListsTheCirclesAndTheExpertsRowAndOpensTheirScreens() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportFragmentManager().findFragmentById(R.id.home_communityfragment).getView()
                .findViewById(R.id.main_home_page_person).performClick();
        final ListView drawer = (ListView) home.findViewById(R.id.home_drawer_list);
        // The drawer's rows are fetched from the server, so the count is polled until more than
        // the fixed experts row is present.
        waitUntil(() -> drawer.getAdapter().getCount() > 1);
        int n = drawer.getAdapter().getCount();
        assertTrue(((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.tv_child_name)).getText().length() > 0);
        // The experts row is expected last, so its position is the count minus one; with two
        // circles loaded, n is 3 and the experts row is position 2.
        assertEquals("专家问吧", ((TextView) drawer.getAdapter().getView(n - 1, null, drawer).findViewById(R.id.tv_child_name)).getText().toString());
        // Each started intent is read and consumed through the shadow, so the second assertion
        // sees only the second click's intent.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        assertEquals(CommunityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(drawer.getAdapter().getView(n - 1, null, drawer), n - 1, n - 1);
        assertEquals(ExpertsAskedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerServerVersionBringsUpTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
        // The latest dialog is recorded first, so an unchanged value afterwards means this home
        // opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // With an equal version there is nothing on screen to wait for. Two rounds of a real sleep
        // and a wait give the background request time to reply and its callback time to run before
        // the absence is checked.
        Thread.sleep(500);
        waitUntil(() -> true);
        Thread.sleep(500);
        waitUntil(() -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        // Either no new dialog opened, or the new one lacks the confirm button and so is not the
        // update dialog.
        assertTrue(d == before || d.findViewById(R.id.btn_queren) == null);

        // The stored version is raised above the app's, so the second home's check finds a newer
        // one.
        StubServer.put(StubServer.store, "version", "1.1");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_queren) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The cancel button must dismiss the update dialog.
        update.findViewById(R.id.btn_quxiao).performClick();
        assertFalse(update.isShowing());
    }

    /** Waits until the requests made so far through HttpHelper have come back (it sends them one after another). */
    static void settleRequests() throws Exception {
        // Idling first runs any pending main-thread work that sends requests, so those requests
        // are queued ahead of the marker request below.
        shadowOf(Looper.getMainLooper()).idle();
        final AtomicBoolean back = new AtomicBoolean();
        // Requests go out one at a time, so this extra request's callback can only run after every
        // earlier request has been answered. Failure also sets the flag, so a faulted endpoint
        // cannot stall the wait.
        HttpHelper.post("http://service.kidsapp.example/service.asmx/Show_Version", "", new DataCallBack() {
            public void onSuccessful(String result) {
                back.set(true);
            }

            public void onFailure(int state) {
                back.set(true);
            }
        });
        waitUntil(back::get);
    }

    @Test
    public void aThreePartVersionNameIsComparedAndNoDialogOutlivesHome() throws Exception {
        // A three-part version name must still compare as newer, so the update dialog appears.
        StubServer.put(StubServer.store, "version", "1.0.1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_queren) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // Destroying home must close its dialog rather than leave it showing.
        home.pause().stop().destroy();
        assertFalse(update.isShowing());

        // the user leaves before the reply, which then shows nothing (the server answers once it has its lock back)
        synchronized (StubServer.class) {
            // Holding the server's lock keeps the version reply back until this home has already
            // finished.
            Robolectric.buildActivity(HomeActivity.class).setup().get().finish();
        }
        settleRequests();
        // Among all dialogs shown, only the first home's has a confirm button, so a count of one
        // proves the late reply showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_queren) != null).count());
    }

    @Test
    public void backAsksTwiceAndOtherKeysKeepTheirDefaultHandling() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Keys other than back go to the default handling, which does not consume volume up.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // The first back press is consumed and only shows the press-again toast, so home keeps
        // running.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
