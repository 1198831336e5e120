/*
 * Covers the start sequence, login, registration, password recovery, face upload, log out and
 * several small screens, each run against StubServer. Results are checked through stored
 * preferences, the local DBManager store, toasts, dialogs and started intents. The class also
 * exports helpers that other test classes import: app gives the BaseApplication, pref reads a
 * string preference, type fills an EditText, and tapSheet and takePhoto drive the action sheet and
 * the camera-then-crop flow by hand. Tests that need a located city set a system property, which
 * forgetCity clears after every test, and failure paths add StubServer.faults entries so a named
 * service call fails.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.MianZeActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.Splash02Activity;
import com.velrivex.activity.base.BaseApplication;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.DateSqlit;
import com.velrivex.activity.info.PhotoList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/** Issue 4: the start, the account jobs and the small screens around them, against the stand-in server. */
public class AccountTest extends AppTest {

    /**
     * The prefix the app puts in front of server paths: pref("icon") and getBabyIcon are expected
     * to equal HOST followed by the path stored on the server.
     */
    static final String HOST = "http://www.sample-host.example";

    @After
    public void forgetCity() {
        System.clearProperty("baidu.location.city");
    }

    public static BaseApplication app() {
        // Under Robolectric the application object is the app's own BaseApplication, so the cast
        // holds.
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    public static String pref(String key) {
        // Goes through the app's own preferences helper, so tests read the same keys the app
        // writes.
        return SharedPrefrencesTool.getString(app(), key);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }


    /** Taps an item of the action sheet that is showing. */
    static void tapSheet(String item) {
        // The items are the children of action_sheet_content in the latest dialog, each a TextView
        // matched on its exact text.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no item text matched, so a renamed item fails the test instead of silently
        // tapping nothing.
        throw new AssertionError("no sheet item " + item);
    }

    /** In the photo sheet that is showing, takes a picture: the camera and the crop write it where the screen asks. */
    static void takePhoto(Activity a, String picture) throws Exception {
        tapSheet("拍照");
        ShadowActivity screen = shadowOf(a);
        // The camera was started for a result with MediaStore.EXTRA_OUTPUT set; the test plays the
        // camera by copying the picture to that path.
        Intent camera = screen.getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(picture).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with null data, as a camera that wrote to EXTRA_OUTPUT returns, which leads
        // the screen to start the crop next.
        screen.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The screen has to request the system crop action next; its result is likewise sent back
        // with no data.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        screen.receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void startStoresTheCityAndLogoFetchesTheAdAndShowsItOnTheNextStart() throws Exception {
        // The city as the location step reports it; the stored value below lacks its last
        // character.
        System.setProperty("baidu.location.city", "大连市");
        // Marks the first run as done, so launch goes to Home rather than the guide pages.
        SharedPrefrencesTool.setFirstRun(app(), "FIRSTRUN_KEY", false);
        File sd = Environment.getExternalStorageDirectory();
        assertTrue(StartTest.launch() instanceof HomeActivity);
        assertEquals("大连", pref("GPS_CITY_KEY"));
        // The start also writes the share logo to external storage.
        assertTrue(new File(sd, "ttzjLogo.png").length() > 0);
        // The size of the ad file StubServer serves, used to tell a finished download from a
        // partial one.
        long ad = new File("stubs/files/file/Ad/logo.jpg").length();
        // The ad downloads in the background, so the wait holds until splash.jpg reaches that
        // exact size.
        waitUntil(() -> new File(sd, "splash.jpg").length() == ad);

        Activity splash02 = StartTest.launch();
        // With the ad on disk, the next start shows Splash02Activity instead of going straight to
        // Home.
        assertTrue(splash02 instanceof Splash02Activity);
        ImageView image = (ImageView) splash02.findViewById(R.id.splash02_image);
        // A width of 360 shows the image view holds the downloaded ad bitmap.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Three seconds on the looper clock let the ad screen's delay pass, after which it starts
        // Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(follow(splash02) instanceof HomeActivity);
    }

    @Test
    public void aFailedLocationFixStoresNoCity() throws Exception {
        // Seeds an older city, so the empty value after launch shows the stored city was cleared
        // when no city property was set.
        SharedPrefrencesTool.putString(app(), "GPS_CITY_KEY", "沈阳");
        StartTest.launch();
        assertEquals("", pref("GPS_CITY_KEY"));
    }

    @Test
    public void loginShowsTheServerErrorThenStoresProfileTokenAndDayRecords() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        // A day record for this user, which the successful login must fetch and store locally.
        StubServer.table("records").put(StubServer.obj("user_id", u.getString("id"), "i_otime", "2015-03-04",
                "br_direction", "1", "tunye", "0", "isBath", "1", "meal_time", "3次", "milk_amount", "120毫升",
                "sleep_time", "2 小时", "fushi_sort", "米粉", "milk_time_m", "10分钟", "defecate_color", "黄色"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "13800000001");
        type(login, R.id.login_passwrord_edit, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // With the wrong password the server's error shows as a toast and the login screen stays
        // open.
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.login_passwrord_edit, "pw1");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(login::isFinishing);
        assertEquals("豆豆", pref("name"));
        assertEquals(HOST + "/img/face.png", pref("icon"));
        assertTrue(app().isLogging());
        // the day records come back only for the token that Initialization_course bound
        DateSqlit day = new DBManager(app()).queryOneDate("2015-03-04");
        assertEquals("2 小时", day.sleepTime);
        assertEquals("黄色", day.defecateColor);
        // The login also sent the refresh broadcast, found among every broadcast recorded so far.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.everyday.teach.refresh".equals(i.getAction())));
    }

    @Test
    public void registerRefusesAnExistingAccountThenCreatesOneThatLogsIn() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_button).performClick();
        final Activity reg = follow(login);
        type(reg, R.id.register_account_edit, "13800000001");
        type(reg, R.id.register_password_edit, "pw2");
        // First with the already registered number, which the server refuses.
        reg.findViewById(R.id.register_next_btn).performClick();
        waitForToast("该账号已注册");
        type(reg, R.id.register_account_edit, "13900000002");
        // The second attempt uses a new number and an invite code, and moves on to the next
        // registration step.
        type(reg, R.id.register_invitation_edit, "YQ880102");
        reg.findViewById(R.id.register_next_btn).performClick();
        // The next step starts only after the server's reply, so the test waits for a started
        // intent.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);

        final Activity next = follow(reg);
        next.findViewById(R.id.register_next_face_image).performClick();
        takePhoto(next, "stubs/files/img/face2.png");
        // After the crop the face uploads behind a dialog; waiting for the dialog to close waits
        // for the upload.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !uploading.isShowing());
        next.findViewById(R.id.register_next_babysex_layout).performClick();
        tapSheet("女");
        next.findViewById(R.id.register_next_birthday_layout).performClick();
        Dialog birth = ShadowDialog.getLatestDialog();
        ((NumberPicker) birth.findViewById(R.id.np_changebirth_year)).setValue(2015);
        ((NumberPicker) birth.findViewById(R.id.np_changebirth_month)).setValue(3);
        ((NumberPicker) birth.findViewById(R.id.np_changebirth_day)).setValue(9);
        // Year 2015, month 3 and day 9 become the 2015-03-09 birthday checked after the relogin.
        birth.findViewById(R.id.btn_changebirth_sure).performClick();
        next.findViewById(R.id.register_next_city_layout).performClick();
        // The city picker is confirmed as it opens, and the value it holds is stored as the city
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_changeaddress_sure).performClick();
        type(next, R.id.register_next_babyname_edit, "小米");
        next.findViewById(R.id.register_next_register_btn).performClick();
        waitForToast("注册成功");

        // No fields are typed on this login screen, so a single tap logging in shows it came
        // prefilled with the new account.
        final Activity relogin = follow(next);
        relogin.findViewById(R.id.login_button).performClick();
        waitUntil(relogin::isFinishing);
        assertEquals("小米", pref("name"));
        // "0" is what the sheet item tapped above stores as gender.
        assertEquals("0", pref("gender"));
        assertEquals("2015-03-09", pref("birthday"));
        assertEquals("大连", pref("city"));
        assertEquals("YQ880102", pref("Code"));
        // The uploaded face is served from under /upload/ on the server.
        assertTrue(pref("icon").startsWith(HOST + "/upload/"));
    }

    @Test
    public void findPasswordSetsANewOneThatLogsIn() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_findpassword_text).performClick();
        final Activity find = follow(login);
        type(find, R.id.find_password_account_edit, "13800000001");
        type(find, R.id.find_password_new_edit, "pw9");
        type(find, R.id.find_password_repeat_edit, "pw9");
        // The new password is set without logging in; logging in with pw9 afterwards shows the
        // server accepted it.
        find.findViewById(R.id.find_password_btn).performClick();
        waitUntil(find::isFinishing);
        login("13800000001", "pw9");
        assertTrue(app().isLogging());
    }

    @Test
    public void newFaceIsUploadedAndStaysAfterARestartAndLogOutClearsTheLogin() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        // A record for this user, so the local store has data that log out must clear.
        StubServer.table("records").put(StubServer.obj("user_id", u.getString("id"), "i_otime", "2015-03-04",
                "br_direction", "1", "tunye", "0", "isBath", "1", "meal_time", "", "milk_amount", "",
                "sleep_time", "", "fushi_sort", "", "milk_time_m", "", "defecate_color", ""));
        login("13800000001", "pw1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.lin_change_face).performClick();
        takePhoto(settings, "stubs/files/img/face2.png");
        waitForToast("修改成功");
        // The server keeps a relative path; the app is expected to store HOST followed by it.
        String icon = StubServer.find("users", "id", u.getString("id")).getString("icon");
        assertTrue(icon.startsWith("/upload/"));
        // Settings shows the new face as a bitmap straight away.
        assertTrue(((ImageView) settings.findViewById(R.id.settings_face_image)).getDrawable() instanceof BitmapDrawable);

        app().onCreate(); // a restart: the profile comes back from what was stored
        // After the restart the icon URL is rebuilt from stored data as HOST plus the server path.
        assertEquals(HOST + icon, app().getLoginUser().getBabyIcon());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_radiobut5).performClick();
        waitUntil(() -> app().getLoginUser().getBabyface() != null); // Me downloaded the new face from the server

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Log out finishes the screen and clears the login flag, UID_KEY, isLogin and the local
        // day records.
        settings.findViewById(R.id.settings_tuichu_btn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(app().isLogging());
        assertEquals("", pref("UID_KEY"));
        assertEquals(0, SharedPrefrencesTool.getInt(app(), "isLogin"));
        assertTrue(new DBManager(app()).queryAllDate().isEmpty());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        final Activity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        type(opinion, R.id.opinion_content_edit, "希望多一些早教课程");
        opinion.findViewById(R.id.opinion_submit_btn).performClick();
        waitUntil(opinion::isFinishing);
        // First feedback row written in this test, carrying the user's id and the typed text.
        JSONObject f = StubServer.table("feedback").getJSONObject(0);
        assertEquals(u.getString("id"), f.getString("user_id"));
        assertEquals("希望多一些早教课程", f.getString("content"));
    }

    @Test
    public void aboutOpensTheDisclaimer() {
        TTZJActivity about = Robolectric.buildActivity(TTZJActivity.class).setup().get();
        about.findViewById(R.id.tv_mianze).performClick();
        assertTrue(follow(about) instanceof MianZeActivity);
        about.findViewById(R.id.tt_back_image).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPageLoadsTheGivenUrl() {
        String url = "http://www.app.example/web/index.html";
        Context c = app();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(c, WebActivity.class).putExtra("URL_KEY", url)).setup().get();
        // getLastLoadedUrl shows the web view was asked to load exactly the URL passed as URL_KEY.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
        web.findViewById(R.id.web_back_image).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void photoViewerShowsTheTappedPhotoAndCountsPages() throws Exception {
        PhotoList photos = new PhotoList();
        photos.setPhotoList(new ArrayList<String>(Arrays.asList(HOST + "/img/pic1.png", HOST + "/img/pic2.png", HOST + "/img/pic3.png")));
        // Position 1 is zero-based, so the counter reads 2 of 3.
        photos.setPosition(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", photos);
        Activity viewer = start(new Intent(app(), ShowPhotoActivity.class).putExtras(bundle));
        TextView counter = (TextView) viewer.findViewById(R.id.showphoto_text);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.showphoto_viewpager);
        assertEquals("2/3", counter.getText().toString());
        ImageView shown = (ImageView) pager.getChildAt(0); // the current page is added first
        // The photo loads in the background; a width of 320 tells that the decoded picture is in
        // place.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 320);
        pager.setCurrentItem(2);
        // Moving to index 2 updates the counter to 3 of 3.
        assertEquals("3/3", counter.getText().toString());
    }

    @Test
    public void weChatHelperSavesTheIconSaysWeChatIsMissingAndOpensTheViewer() {
        // checkActivities(true) makes starting an intent that nothing handles throw
        // ActivityNotFoundException, as on a device without that app; the toast shows the helper
        // handled it.
        shadowOf(app()).checkActivities(true);
        StartAPPActivity helper = Robolectric.buildActivity(StartAPPActivity.class).setup().get();
        helper.findViewById(R.id.startapp_bitmap).performClick();
        // The first button writes the share icon to external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "share.jpg").length() > 0);
        helper.findViewById(R.id.startapp_start).performClick();
        assertEquals("手机中未安装微信", ShadowToast.getTextOfLatestToast());
        helper.findViewById(R.id.startapp_startactivity).performClick();
        Activity viewer = follow(helper);
        // The viewer opens on the second of its four pictures.
        assertEquals("2/4", ((TextView) viewer.findViewById(R.id.showphoto_text)).getText().toString());
    }

    @Test
    public void loginWhoseRequestOrDayRecordsFailClosesTheDialogAndSaysSo() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        // Fails the login request itself.
        StubServer.faults.put("/service.asmx/Get_LoginNew", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "13800000001");
        type(login, R.id.login_passwrord_edit, "pw1");
        login.findViewById(R.id.login_button).performClick();
        waitForToast("连接失败，请稍后再试！");
        // The progress dialog closes after the failed request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.faults.remove("/service.asmx/Get_LoginNew");
        // Reset so the second wait matches a new toast.
        ShadowToast.reset();

        // Now the login request succeeds but fetching the day records fails; the same message and
        // a closed dialog are expected.
        StubServer.faults.put("/service.asmx/GetYyRecordList", "");
        login.findViewById(R.id.login_button).performClick();
        waitForToast("连接失败，请稍后再试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startGoesOnWhenTheShareLogoCannotBeWritten() throws Exception {
        File logo = new File(Environment.getExternalStorageDirectory(), "ttzjLogo.png");
        // A directory at the logo path makes writing the file fail; mkdirs returns true only when
        // it created the folder, so the path was free before.
        assertTrue(logo.mkdirs()); // a folder in its place: the copy cannot open it
        SharedPrefrencesTool.setFirstRun(app(), "FIRSTRUN_KEY", false);
        try {
            // The start has to reach Home even though the logo could not be written.
            assertTrue(StartTest.launch() instanceof HomeActivity);
        } finally {
            // The folder is empty, so delete removes it whether or not the launch passed.
            logo.delete();
        }
    }
}
