/*
 * Drives the profile screens for name change, password change, invite code and growth chart, using
 * StubServer as the backend and the AccountTest helpers app, pref and type. Tests log in through
 * account and login, fill fields with type, click, then wait for the screen to finish or for a
 * toast before checking both stored preferences and the server's users table. A restart is
 * simulated by calling the application's onCreate again, so values must come back from storage.
 * Failure paths use StubServer.faults or swap an entry in StubServer's private METHODS map.
 */
package com.velrivex.activity;

import static com.velrivex.activity.activity.AccountTest.app;
import static com.velrivex.activity.activity.AccountTest.pref;
import static com.velrivex.activity.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Issue 4: the profile screens reached from the Me tab, against the stand-in server. */
public class ProfileTest extends AppTest {

    @Test
    public void newNameShowsAtOnceAndAfterARestart() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.lin_change_name).performClick();
        final Activity change = follow(settings.get());
        type(change, R.id.et_new_name, "乐乐");
        change.findViewById(R.id.tv_save).performClick();
        // Saving finishes the screen once the server accepts the name; waiting on isFinishing
        // gives that reply time to arrive.
        waitUntil(change::isFinishing);
        // Pausing and resuming the settings screen makes it show the profile name again, so the
        // new name appears without rebuilding the screen.
        settings.pause().resume();
        assertEquals("乐乐", ((TextView) settings.get().findViewById(R.id.settings_my_text)).getText().toString());
        // The new name also reached the server's users row for this account.
        assertEquals("乐乐", StubServer.find("users", "id", u.getString("id")).getString("name"));

        app().onCreate(); // a restart: the profile comes back from what was stored
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("乐乐", ((TextView) again.findViewById(R.id.settings_my_text)).getText().toString());
    }

    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        final Activity update = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
        // A wrong old password with matching new ones, so only the old-password check can refuse
        // it.
        type(update, R.id.et_old_pwd, "bad");
        type(update, R.id.et_new_pwd1, "Bb+2024&x");
        type(update, R.id.et_new_pwd2, "Bb+2024&x");
        update.findViewById(R.id.btn_finish).performClick();
        waitForToast("原密码错误");
        type(update, R.id.et_old_pwd, "pw1");
        update.findViewById(R.id.btn_finish).performClick();
        waitUntil(update::isFinishing);
        // A successful change logs out: the login flag drops and UID_KEY is stored as empty.
        assertFalse(app().isLogging());
        assertEquals("", pref("UID_KEY"));

        final Activity login = follow(update); // filled in with the old password
        assertTrue(login instanceof LoginActivity);
        // The prefilled old password is refused now that the server holds the new one.
        login.findViewById(R.id.login_button).performClick();
        waitForToast("账号或密码错误");
        type(login, R.id.login_passwrord_edit, "Bb+2024&x");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(login::isFinishing);
        assertTrue(app().isLogging());
    }

    @Test
    public void inviteCodeRefusesAWrongCodeAndActivatesARightOne() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        // The button also carries the result text, so the waits poll its label.
        final Button button = (Button) invite.findViewById(R.id.btn_invite_code);
        type(invite, R.id.et_yaoqingma, "YQ000000");
        button.performClick();
        waitUntil(() -> "未激活，请检查邀请码是否正确。".equals(button.getText().toString()));
        type(invite, R.id.et_yaoqingma, "YQ880101");
        button.performClick();
        waitUntil(() -> "已激活，永久享用成长跟踪体系。".equals(button.getText().toString()));
        // After activation the button stays disabled.
        assertFalse(button.isEnabled());
        // The activated code is kept both in preferences and on the server's users row.
        assertEquals("YQ880101", pref("Code"));
        assertEquals("YQ880101", StubServer.find("users", "id", u.getString("id")).getString("Code"));
    }

    @Test
    public void growthChartDrawsTheBundledImage() {
        Activity chart = Robolectric.buildActivity(CZGZActivity.class).setup().get();
        View view = chart.findViewById(R.id.id_largetImageview);
        // The bitmap takes the view's laid-out size; createBitmap throws on a zero width or
        // height, so the view must have been measured.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // A non-transparent centre pixel shows the bundled image was decoded and drawn into the
        // view.
        assertTrue(Color.alpha(drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2)) > 0);
    }

    @Test
    public void passwordChangeThatFailsOrComesBackUnreadableKeepsTheLogin() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        // The token before both failed attempts, compared at the end to show neither cleared it.
        String token = pref("UID_KEY");
        final Activity update = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().get();
        type(update, R.id.et_old_pwd, "pw1");
        type(update, R.id.et_new_pwd1, "pw2");
        type(update, R.id.et_new_pwd2, "pw2");
        // An empty faults entry makes StubServer fail the Mod_Pwd request.
        StubServer.faults.put("/service.asmx/Mod_Pwd", "");
        update.findViewById(R.id.btn_finish).performClick();
        waitForToast("连接失败，请稍后再试！");
        // The progress dialog has to close on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.faults.remove("/service.asmx/Mod_Pwd");

        // a reply that is no JSON at all, as an error page
        Field f = StubServer.class.getDeclaredField("METHODS");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StubServer.Method> methods = (Map<String, StubServer.Method>) f.get(null);
        // put returns the handler it replaced, which the finally block puts back so later tests
        // see the real one.
        StubServer.Method real = methods.put("Mod_Pwd", r -> "<html>Server Error</html>");
        try {
            // Reset so the wait matches only the toast from this second attempt.
            ShadowToast.reset();
            update.findViewById(R.id.btn_finish).performClick();
            waitForToast("连接失败，请稍后再试！");
        } finally {
            methods.put("Mod_Pwd", real);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After both failures the screen stays open, the login flag holds and UID_KEY keeps its
        // old token.
        assertFalse(update.isFinishing());
        assertTrue(app().isLogging());
        assertEquals(token, pref("UID_KEY"));
    }
}
