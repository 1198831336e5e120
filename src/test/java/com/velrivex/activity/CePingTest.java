/*
 * Robolectric tests of the potential test, the body test, their result screens and the test
 * history, run against StubServer through AppTest's helpers. Static helpers open the
 * potential-test tab, pick a birthday a given number of months back, answer items until the result
 * screen opens, and find a view by its text. The tests check that the scores and ratings from the
 * server reach the screens and that saving marks the stored row. They also check that failed or
 * refused requests close the loading dialog and leave the screen usable.
 */
package com.velrivex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrivex.activity.activity.CapacityActivity;
import com.velrivex.activity.activity.CouresDescriptionActivity;
import com.velrivex.activity.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.StubServer;

/** The potential test, the body test, their results and the test history (from the monitor tab and the Me tab). */
public class CePingTest extends AppTest {

    /** The potential-test tab of the monitor tab, where both tests start. */
    static View potency(HomeActivity home) {
        // The tabs live in the fragment's view. Idling the looper after the click lets the tab
        // switch finish before views are looked up.
        View v = home.getSupportFragmentManager().findFragmentById(R.id.home_homepagerfragment).getView();
        v.findViewById(R.id.monitor_tab_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /** Picks the birthday `months` months before today in the date dialog that the view opens. */
    static void pickBirthday(View opener, int months) {
        // Calendar.add on MONTH keeps the day where it can. From a 31st, one month back into a
        // 30-day month gives the 30th.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        opener.performClick();
        // The click is expected to show the date dialog at once, so the latest dialog is the one
        // it opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.np_changebirth_year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) d.findViewById(R.id.np_changebirth_month)).setValue(c.get(Calendar.MONTH) + 1);
        ((NumberPicker) d.findViewById(R.id.np_changebirth_day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        // Confirming applies the three picker values. The month picker counts 1..12, so Calendar's
        // 0-based month was raised by one.
        d.findViewById(R.id.btn_changebirth_sure).performClick();
    }

    /** The day `months` months before today, in the given format. */
    static String monthsAgo(int months, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        // Formats in the JVM's default locale, matching how the tests compare the text.
        return new java.text.SimpleDateFormat(format).format(c.getTime());
    }

    /** Answers the items one by one until the result screen opens, and opens it. */
    static ResultActivity answer(final StartCePingActivity test, String... answers) throws Exception {
        // An answer of "1" presses yes; any other value presses no.
        for (String yes : answers) {
            waitUntil(() -> !text(test, R.id.text1).isEmpty());
            final String item = text(test, R.id.text1);
            test.findViewById("1".equals(yes) ? R.id.btn_yes : R.id.btn_no).performClick();
            // Each step waits until the item text differs from the one just answered, or until the
            // test screen finishes after the last item.
            waitUntil(() -> test.isFinishing() || !text(test, R.id.text1).equals(item));
        }
        // The answers must run out exactly when the screen finishes. follow then opens the result
        // screen it started.
        assertTrue(test.isFinishing());
        return (ResultActivity) follow(test);
    }

    /** The view of the layout that shows the text (a button that the layout wires to myClick). */
    static View withText(View v, String text) {
        // Searches depth-first in child order, and the first match wins. Buttons qualify because
        // Button extends TextView.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // A view that is not a ViewGroup skips the loop and returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void loggedOutWithABirthdayTheServerAsksTheItemsOfTheAgeAndScoresTheAnswers() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        potency(home).findViewById(R.id.btn_go_capacity).performClick();
        CapacityActivity capacity = (CapacityActivity) follow(home);
        capacity.findViewById(R.id.btn_start_cp).performClick();
        // Logged out with no birthday picked, the start button only shows a toast.
        assertEquals("请添加宝宝生日或登录", ShadowToast.getTextOfLatestToast());
        // Fourteen months back puts the child in the 12 to 23 month item set.
        pickBirthday(capacity.findViewById(R.id.text_both_time), 14);
        capacity.findViewById(R.id.btn_start_cp).performClick();
        final StartCePingActivity test = (StartCePingActivity) follow(capacity);
        waitUntil(() -> !text(test, R.id.text1).isEmpty());
        // the first of the five items for 12 to 23 months, a cognition item
        assertEquals("三块积木", text(test, R.id.text1));
        assertTrue(((RadioButton) test.findViewById(R.id.rb_step_rz)).isChecked());
        // The second answer is no; the other four are yes.
        final ResultActivity result = answer(test, "1", "0", "1", "1", "1");
        waitUntil(() -> !text(result, R.id.tv_ceping_fenxi).isEmpty());
        // The actual age in months matches the birthday picked 14 months back.
        assertEquals("14", text(result, R.id.tv_shijiyueling));
        // 5 of the 7 points passed: tested age 14 * 5 / 7 = 10 months
        assertEquals("10", text(result, R.id.tv_cepingyueling));
        assertTrue(text(result, R.id.tv_ceping_fenxi).contains("运动有待加强"));
    }

    @Test
    public void resultShowsTheScoresItsCoursesOpenShareAndSaveKeepsIt() throws Exception {
        // The account's birthday is 30 months back. Once logged in, the capacity button opens the
        // test directly, with no birthday step.
        account("13800000031", "pw", "豆豆", monthsAgo(30, "yyyy-MM-dd"));
        login("13800000031", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        potency(home).findViewById(R.id.btn_go_capacity).performClick();
        StartCePingActivity test = (StartCePingActivity) follow(home);
        final ResultActivity result = answer(test, "1", "1", "1", "1", "1");
        waitUntil(() -> !text(result, R.id.tv_ceping_fenxi).isEmpty());
        assertTrue(text(result, R.id.tv_ceping_pinggu).startsWith("宝宝整体发育良好"));
        GridView grid = (GridView) result.findViewById(R.id.grid_ceping);
        // The grid must have been given an explicit positive height.
        assertTrue(grid.getLayoutParams().height > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent course = shadowOf(result).getNextStartedActivity();
        assertEquals(CouresDescriptionActivity.class.getName(), course.getComponent().getClassName());
        // The course extra must name a course stored on the server.
        assertTrue(StubServer.find("courses", "id", course.getStringExtra("ID_KEY")) != null);

        result.findViewById(R.id.result_share_image).performClick();
        // The share helper records the fields of the last share it showed; the title must mention
        // the result.
        assertTrue(OnekeyShare.lastShown.get("title").contains("测评结果"));
        withText(result.getWindow().getDecorView(), "保存测评结果").performClick();
        waitForToast("保存成功！");
        // Saving sets saved to "1" on the stored potential-test row.
        assertEquals("1", StubServer.table("potential_tests").getJSONObject(0).getString("saved"));
    }

    @Test
    public void bodyTestRatesHeightAndWeightForAgeAndSexShowsTheWeeksAndSaves() throws Exception {
        account("13800000032", "pw", "豆豆", "2015-01-02");
        login("13800000032", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        potency(home).findViewById(R.id.btn_TGCP).performClick();
        StaminaActivity stamina = (StaminaActivity) follow(home);
        stamina.findViewById(R.id.btn_start_cp2).performClick();
        // With no birthday, height or weights, the start button only shows a toast.
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        pickBirthday(stamina.findViewById(R.id.text_both_time2), 5);
        ((EditText) stamina.findViewById(R.id.et_cp_height)).setText("72.5");
        ((EditText) stamina.findViewById(R.id.et_cp_weight)).setText("8");
        ((EditText) stamina.findViewById(R.id.et_cp_startweight)).setText("3");
        stamina.findViewById(R.id.btn_start_cp2).performClick();
        final StartCePing2Activity body = (StartCePing2Activity) follow(stamina);
        waitUntil(() -> !text(body, R.id.tv_cp_sgzk).isEmpty());
        // a boy of 5 months: 72 cm is more than two deviations above the median, 8 kg is within one
        assertEquals("72cm（偏高）", text(body, R.id.tv_cp_sgzk));
        assertEquals("8kg（正常）", text(body, R.id.tv_cp_tzzk));
        GridView grid = (GridView) body.findViewById(R.id.grid_cp_tg);
        // The week tabs change the grid's item count: 1 at first, 2 for week 2 and 0 for week 4.
        assertEquals(1, grid.getAdapter().getCount());
        body.findViewById(R.id.rb_week_2).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        int rowHeight = grid.getLayoutParams().height;
        body.findViewById(R.id.rb_week_4).performClick();
        assertEquals(0, grid.getAdapter().getCount());
        // The grid's explicit height follows its item count and shrinks when it has none.
        assertTrue(grid.getLayoutParams().height < rowHeight);
        withText(body.getWindow().getDecorView(), "保存测评结果").performClick();
        waitForToast("保存成功！");
        assertEquals("1", StubServer.table("body_tests").getJSONObject(0).getString("saved"));
    }

    @Test
    public void historyListsTheSavedTestsOfBothKindsAndReopensEach() throws Exception {
        JSONObject u = account("13800000033", "pw", "豆豆", "2015-01-02");
        String id = u.getString("id");
        // Two potential tests, of which only id 77 is saved, plus one saved body test.
        StubServer.table("potential_tests").put(StubServer.obj("id", "77", "user_id", id, "birthday", "2015-01-02", "yueling", 14,
                "items", new JSONArray().put("6"), "answers", new JSONObject(), "saved", "1", "otime", "2016-03-01 10:00:00"));
        StubServer.table("potential_tests").put(StubServer.obj("id", "78", "user_id", id, "birthday", "2015-01-02", "yueling", 14,
                "items", new JSONArray().put("6"), "answers", new JSONObject(), "saved", "0", "otime", "2016-03-02 10:00:00"));
        StubServer.table("body_tests").put(StubServer.obj("id", "88", "user_id", id, "sex", "0", "birthday", monthsAgo(5, "yyyy/MM/dd"), "height", "64",
                "weight", "8", "birth_weight", "3", "age_month", "5", "saved", "1", "otime", "2016-03-03 10:00:00"));
        login("13800000033", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_radiobut5).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.home_mefragment).getView()
                .findViewById(R.id.mefragment_assessment_layout).performClick();
        final CePingRecordActivity history = (CePingRecordActivity) follow(home);
        final ListView list = (ListView) history.findViewById(R.id.lv_ceping_record);
        // Only the saved potential test is listed.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent potential = shadowOf(history).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), potential.getComponent().getClassName());
        assertEquals("77", potential.getStringExtra("id"));

        // Sleeping and idling lets the remaining replies land before the body tab is shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.rb_record_right).performClick();
        // The body list is already loaded, so its one row shows at once on the tab switch.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final StartCePing2Activity body = (StartCePing2Activity) follow(history);
        waitUntil(() -> !text(body, R.id.tv_cp_sgzk).isEmpty());
        // 64 cm at 5 months rates normal, unlike 72 cm in the body test above.
        assertEquals("64cm（正常）", text(body, R.id.tv_cp_sgzk));
    }

    @Test
    public void aHistoryWhosePotentialTestsFailToLoadClosesItsDialogAndStillListsTheBodyTests() throws Exception {
        JSONObject u = account("13800000034", "pw", "豆豆", "2015-01-02");
        StubServer.table("body_tests").put(StubServer.obj("id", "89", "user_id", u.getString("id"), "sex", "0", "birthday", monthsAgo(5, "yyyy/MM/dd"),
                "height", "64", "weight", "8", "birth_weight", "3", "age_month", "5", "saved", "1", "otime", "2016-03-03 10:00:00"));
        login("13800000034", "pw");
        for (String fault : new String[]{"", "记录读取失败"}) { // the network fails, the server refuses
            StubServer.faults.put("/service.asmx/PotentialTest_GetTestHistory", fault);
            final CePingRecordActivity history = (CePingRecordActivity) start(new Intent(RuntimeEnvironment.getApplication(), CePingRecordActivity.class));
            final ListView list = (ListView) history.findViewById(R.id.lv_ceping_record);
            // Both tabs are clicked on each poll, so the count is read from the body tab whatever
            // the potential-test request has done.
            waitUntil(() -> {
                history.findViewById(R.id.rb_record_left).performClick();
                history.findViewById(R.id.rb_record_right).performClick();
                return list.getAdapter().getCount() == 1;
            });
            // The loading dialog must be closed in both the failure round and the refusal round.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The latest toast is still the connection failure from the first round. The refusal round
        // must not have shown a different text.
        assertEquals("连接失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTestWhoseRequestFailsSaysSoClosesItsDialogAndKeepsItsPlace() throws Exception {
        // The body test request fails as soon as the screen starts.
        StubServer.faults.put("/service.asmx/BodyTestResult", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StartCePing2Activity.class);
        i.putExtra("birth", monthsAgo(5, "yyyy/MM/dd")).putExtra("weight", "8").putExtra("height", "64").putExtra("gender", "0").putExtra("startWeight", "3");
        start(i);
        waitForToast("连接失败，请稍后再试！");
        // After the failure toast the loading dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StubServer.faults.put("/service.asmx/PotentialTest_Start_Test", "");
        // Fourteen months back, as in the first test, so a first item exists once the fault is
        // removed.
        i = new Intent(RuntimeEnvironment.getApplication(), StartCePingActivity.class).putExtra("birth", monthsAgo(14, "yyyy/MM/dd"));
        final Activity none = start(i);
        waitUntil(none::isFinishing); // no first item: nothing can be answered
        StubServer.faults.remove("/service.asmx/PotentialTest_Start_Test");
        final StartCePingActivity test = (StartCePingActivity) start(i);
        waitUntil(() -> !text(test, R.id.text1).isEmpty());
        String item = text(test, R.id.text1);
        StubServer.faults.put("/service.asmx/PotentialTest_GoForward", "");
        // Clearing the toasts makes the wait need a toast from this click, not the earlier
        // failure.
        ShadowToast.reset();
        test.findViewById(R.id.btn_yes).performClick();
        waitForToast("连接失败，请稍后再试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failed step the counter still shows item 1.
        assertEquals("第  1 项", text(test, R.id.id_num));
        StubServer.faults.remove("/service.asmx/PotentialTest_GoForward");
        // The same click repeated with the fault removed moves on to item 2.
        test.findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> !text(test, R.id.text1).equals(item));
        assertEquals("第  2 项", text(test, R.id.id_num));
    }
}
