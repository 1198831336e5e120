package com.velrivex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.activity.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the tests: the stand-in server runs with its seed data, and the main looper is driven by hand. All tests
 * share one graphics mode, so that they share one Robolectric sandbox and with it one server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** Lets replies still on their way land within the test that asked for them, not in the next one. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs what the main thread has to do until the condition holds (network replies arrive meanwhile). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main thread until a toast with that text shows. */
    public static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Adds an account to the server's store (as a finished registration would). */
    public static JSONObject account(String account, String password, String name, String birthday) {
        JSONObject u = StubServer.obj("id", String.valueOf(StubServer.next("user")), "account", account, "password", password,
                "name", name, "icon", "/img/face.png", "type", "0", "birthday", birthday, "gender", "1", "Code", "",
                "id_c", "7", "vip", "", "vip_time", "", "city", "大连", "baby_jifen", "0");
        StubServer.table("users").put(u);
        return u;
    }

    /** Logs in through LoginActivity as a user would, and waits until it has finished. */
    public static void login(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_passwrord_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitUntil(login::isFinishing);
    }

    /** The text of the TextView with that id. */
    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    public static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** The class name of the activity that the given one started last. */
    public static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
