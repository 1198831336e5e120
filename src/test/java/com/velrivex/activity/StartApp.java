package com.velrivex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velrivex.activity.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the launcher
 * activity as the system does, follows the activities it starts, and writes a PNG of each screen to
 * target/screens/.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.setProperty("baidu.location.city", "大连市");
        Activity splash = launch("01-splash");
        Activity guide = follow(splash);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.startpage_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shot(guide, "02-guide-" + (page + 1));
        }
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.start_fragment_but).performClick();
        tabs(follow(guide), "03-home");
        // a later start opens Home and fetches the splash ad; the one after shows the ad, then Home
        tabs(follow(launch("04-splash-again")), "05-home-again");
        final File ad = new File(Environment.getExternalStorageDirectory(), "splash.jpg");
        waitUntil(() -> ad.length() > 0);
        Thread.sleep(500);
        Activity splashAd = follow(launch("06-splash-third"));
        shot(splashAd, "07-splash-ad");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shot(follow(splashAd), "08-home-third");
    }

    private Activity launch(String name) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        shot(splash, name);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    private void tabs(Activity home, String name) throws Exception {
        int[] tabs = {R.id.home_radiobut1, R.id.home_radiobut2, R.id.home_radiobut3, R.id.home_radiobut4, R.id.home_radiobut5};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shot(home, name + "-tab" + (i + 1));
        }
    }

    /** Lets pending work and replies settle, then draws the window into target/screens/NAME.png. */
    private void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
