/*
 * Exercises the monitor tab of HomeActivity, with the ListHelp helpers and StubServer as the
 * backend. monitor() picks a sub-tab, and cell() maps a date to its cell in the SignCalendar grid.
 * todaysRecord() finds today's row in the server's "records" table. The tests cover several
 * behaviours. The calendar marks a recorded day, and a past day is shown read-only. Each picker,
 * dialog and switch saves the whole record once, both on the server and in the local DBManager
 * store. A failed or refused save is reported and not kept. Logged-out taps open login. The expert
 * lists load, follow, retry and survive a view rebuild.
 */
package com.velrivex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.ListHelp;
import com.velrivex.activity.R;
import com.velrivex.activity.YuYingShiActivity;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.LeaveMsgActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.DBManager;
import com.velrivex.activity.view.SignCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServer;

public class MonitorTest extends AppTest {

    /**
     * Dates as "yyyy-MM-dd"; this is the form compared with i_otime and with StubServer.today(),
     * and the form cell() expects.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** The monitor tab (Home's first) with its sub-tab chosen. */
    static View monitor(HomeActivity home, int subTab) {
        // The monitor fragment sits at home_homepagerfragment. Clicking the sub-tab and idling the
        // main looper lets its page switch complete before views are looked up.
        View v = home.getSupportFragmentManager().findFragmentById(R.id.home_homepagerfragment).getView();
        v.findViewById(subTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /** The calendar's cell of a day of the month shown (6 rows of 7 under the week header, from Sunday). */
    static TextView cell(SignCalendar cal, String date) throws Exception {
        // clear() zeroes the time fields, so first is midnight. getCalendarMonth() is 1-based,
        // hence the minus one.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(cal.getCalendarYear(), cal.getCalendarMonth() - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this moves back to the Sunday on or before the 1st; a
        // month starting on a Wednesday (4) moves back 3 days.
        first.add(Calendar.DAY_OF_MONTH, 1 - first.get(Calendar.DAY_OF_WEEK));
        // Rounding the day count absorbs an hour gained or lost at a daylight-saving change.
        int i = (int) Math.round((DAY.parse(date).getTime() - first.getTimeInMillis()) / 86400000.0);
        // Child 0 is the week header, so row 1 + i/7 and column i%7. For example, the 10th of a
        // month starting on a Wednesday gives i = 12, which is row 2, column 5.
        return (TextView) ((LinearLayout) cal.getChildAt(1 + i / 7)).getChildAt(i % 7);
    }

    /**
     * Returns the first server record dated today, or null when there is none yet.
     */
    static JSONObject todaysRecord() throws Exception {
        JSONArray t = StubServer.table("records");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).getString("i_otime").equals(StubServer.today())) {
                return t.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void calendarMarksRecordedDaysSwitchesMonthsAndShowsAChosenDayReadOnly() throws Exception {
        JSONObject u = account("13800000021", "pw", "豆豆", "2015-01-02");
        Calendar c = Calendar.getInstance();
        // The day is set to the 15th before stepping back a month, so a date such as the 31st
        // cannot roll over into the wrong month.
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -1);
        String past = DAY.format(c.getTime());
        // A past record with br_direction "1" and meal_time "1小时20分钟" is seeded before login, so
        // the calendar can mark that day.
        StubServer.table("records").put(StubServer.obj("user_id", u.getString("id"), "i_otime", past, "br_direction", "1", "tunye", "0",
                "isBath", "1", "meal_time", "1小时20分钟", "milk_amount", "", "sleep_time", "", "fushi_sort", "", "milk_time_m", "", "defecate_color", ""));
        login("13800000021", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button1);
        SignCalendar cal = (SignCalendar) v.findViewById(R.id.popupwindow_calendar);
        TextView month = (TextView) v.findViewById(R.id.popupwindow_calendar_month);

        // Steps the calendar back one month; the header must then read that year and month.
        v.findViewById(R.id.popupwindow_calendar_last).performClick();
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
        // The seeded day is marked with the background #FAD3DC.
        assertEquals(Color.parseColor("#FAD3DC"), ((ColorDrawable) cell(cal, past).getBackground()).getColor());
        // Choosing the past day shows its stored values and locks the switch.
        cell(cal, past).performClick();
        assertEquals("1小时20分钟", ((TextView) v.findViewById(R.id.content_long_text)).getText().toString());
        CompoundButton direction = (CompoundButton) v.findViewById(R.id.breastSwithcButton);
        assertTrue(direction.isChecked());
        assertFalse(direction.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.content_long_layout).performClick();
        // The same latest dialog before and after the tap means a read-only day opens no picker.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Steps back to the current month. Today's cell is editable and, having no record, shows
        // the switch off.
        v.findViewById(R.id.popupwindow_calendar_next).performClick();
        String today = DAY.format(new Date());
        cell(cal, today).performClick();
        assertTrue(direction.isEnabled());
        assertFalse(direction.isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // showing the days uploaded nothing: the server holds the one record of the past day
        assertEquals(1, StubServer.table("records").length());
    }

    @Test
    public void eachPickerAndSwitchSendsTheWholeRecordAndKeepsItLocally() throws Exception {
        account("13800000022", "pw", "豆豆", "2015-01-02");
        login("13800000022", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button1);
        // Parallel arrays: picker i must save values[i] under fields[i], with the left wheel set
        // to 2 and the right wheel to 3.
        int[] pickers = {R.id.content_long_layout, R.id.content_formula_layout, R.id.content_sleeping_layout, R.id.content_milk_time_m_layout};
        String[] fields = {"meal_time", "milk_amount", "sleep_time", "milk_time_m"};
        String[] values = {"2小时3分钟", "2升30毫升", "2小时3分钟", "2小时3分钟"};
        for (int i = 0; i < pickers.length; i++) {
            v.findViewById(pickers[i]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((NumberPicker) d.findViewById(R.id.np_changestring_left)).setValue(2);
            ((NumberPicker) d.findViewById(R.id.np_changestring_right)).setValue(3);
            d.findViewById(R.id.btn_changestring_sure).performClick();
            final String field = fields[i];
            final String value = values[i];
            // Each confirm must reach the server as today's record before the next picker is
            // opened.
            waitUntil(() -> todaysRecord() != null && value.equals(todaysRecord().getString(field)));
        }
        v.findViewById(R.id.content_fushi_sort_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.fushikind_text)).setText("米粉");
        // In the feeding dialog, negativeButton is the one that saves the text.
        d.findViewById(R.id.negativeButton).performClick();
        waitUntil(() -> "米粉".equals(todaysRecord().getString("fushi_sort")));
        v.findViewById(R.id.content_stool_color_layout).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_green).performClick();
        // negativeButton2 saves the chosen colour.
        d.findViewById(R.id.negativeButton2).performClick();
        waitUntil(() -> "绿色".equals(todaysRecord().getString("defecate_color")));
        v.findViewById(R.id.content_stool_color_layout).performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rb_light_yellow).performClick();
        d.findViewById(R.id.positiveButton2).performClick(); // 取消: the pick is dropped
        // Turns the three switches on; each is expected to save the record again.
        for (int id : new int[]{R.id.breastSwithcButton, R.id.swallowingSwithcButton, R.id.isbathingSwithcButton}) {
            v.findViewById(id).performClick();
        }
        waitUntil(() -> "1".equals(todaysRecord().getString("isBath")));
        JSONObject rec = todaysRecord();
        assertEquals("1", rec.getString("br_direction"));
        assertEquals("1", rec.getString("tunye"));
        assertEquals("绿色", rec.getString("defecate_color"));
        assertEquals("2小时3分钟", rec.getString("meal_time"));
        // Still one record: every save updates today's record rather than adding one.
        assertEquals(1, StubServer.table("records").length());
        // The local store is checked too, since the record is also kept on the device.
        waitUntil(() -> "1".equals(new DBManager(RuntimeEnvironment.getApplication()).queryOneDate(StubServer.today()).getIsbath()));
        assertEquals("绿色", new DBManager(RuntimeEnvironment.getApplication()).queryOneDate(StubServer.today()).getDefecateColor());
    }

    @Test
    public void loggedOutATapOnTheRecordOpensLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button1);
        // Both the picker row and the switch's cover view send a logged-out user to LoginActivity.
        v.findViewById(R.id.content_long_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        v.findViewById(R.id.breastSwithcButton_view).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuideAndMeasuringDialogsOpenAndClose() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button2);
        // Each button must open a new dialog that btn_know closes.
        for (int id : new int[]{R.id.btn_rzzn, R.id.btn_ydzn, R.id.btn_jxzn, R.id.btn_yyzn, R.id.btn_shzn, R.id.btn_sgcp, R.id.btn_tzcp}) {
            Dialog before = ShadowDialog.getLatestDialog();
            v.findViewById(id).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertNotSame(before, d);
            assertTrue(d.isShowing());
            d.findViewById(R.id.btn_know).performClick();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void expertsListFromTheServerFollowMessageAndMicroSiteOpen() throws Exception {
        account("13800000023", "pw", "豆豆", "2015-01-02");
        login("13800000023", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button4);
        final ListView list = (ListView) v.findViewById(R.id.expert_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row is built straight from the adapter, so its click listeners can be used without
        // laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(WeiZhanActivity.class.getName(), site.getComponent().getClassName());
        String expert = site.getStringExtra("ID_KEY");
        row.findViewById(R.id.linear_yqm).performClick();
        Intent message = shadowOf(home).getNextStartedActivity();
        assertEquals(LeaveMsgActivity.class.getName(), message.getComponent().getClassName());
        // The message screen is opened for the same expert whose micro site the row opened.
        assertEquals(expert, message.getStringExtra("ID_KEY"));
        row.findViewById(R.id.tv_guanzhu).performClick();
        waitForToast("关注成功！");
        assertEquals(expert, StubServer.table("partner_follows").getJSONObject(0).getString("partner_id"));
    }

    @Test
    public void aRecordTheServerDidNotTakeIsReportedAndNotKept() throws Exception {
        account("13800000024", "pw", "豆豆", "2015-01-02");
        login("13800000024", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = monitor(home, R.id.monitor_tab_button1);
        // First a connection failure, then a server refusal whose text is shown as the toast.
        StubServer.faults.put("/service.asmx/Add_YyjcRecordNew", "");
        v.findViewById(R.id.isbathingSwithcButton).performClick();
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.put("/service.asmx/Add_YyjcRecordNew", "记录未保存");
        v.findViewById(R.id.breastSwithcButton).performClick();
        waitForToast("记录未保存");
        // Neither save was kept locally; the bath flag stays empty.
        assertEquals("", new DBManager(RuntimeEnvironment.getApplication()).queryOneDate(StubServer.today()).getIsbath());
    }

    @Test
    public void expertListsShowEachExpertOnceWhenRemadeDropRepliesAfterLeavingAndCloseTheDialogWhenTheyFail() throws Exception {
        account("13800000025", "pw", "豆豆", "2015-01-02");
        login("13800000025", "pw");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MonitorExpertFragment experts = new MonitorExpertFragment();
        // A bare FragmentActivity hosts the expert fragment.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, experts).commitNow();
        waitUntil(() -> ((ListView) experts.getView().findViewById(R.id.expert_listview)).getAdapter() != null);
        int count = ((ListView) experts.getView().findViewById(R.id.expert_listview)).getAdapter().getCount();
        assertTrue(count > 0);
        host.getSupportFragmentManager().beginTransaction().detach(experts).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(experts).commitNow(); // as on return from the back stack
        final ListView list = (ListView) experts.getView().findViewById(R.id.expert_listview);
        waitUntil(() -> list.getAdapter() != null);
        // The rebuilt view shows the same count, so the experts were not added twice.
        assertEquals(count, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_guanzhu).performClick();
        // The fragment is removed right after the follow tap, while the request is still in
        // flight.
        host.getSupportFragmentManager().beginTransaction().remove(experts).commitNow();
        // The follow still reaches the server even though its fragment is gone.
        waitUntil(() -> StubServer.table("partner_follows").length() == 1);
        for (int i = 0; i < 10; i++) { // the reply reaches a fragment that has left
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        StubServer.faults.put("/service.asmx/Show_MastersList", "");
        start(new Intent(RuntimeEnvironment.getApplication(), YuYingShiActivity.class));
        waitForToast("连接失败，请稍后再试！");
        // After the failure, the loading dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StubServer.faults.clear(); // a second page that fails is asked for again
        // Twenty more experts in 大连, with ids "100" to "1019", so the masters list needs a second
        // page.
        for (int i = 0; i < 20; i++) {
            StubServer.table("partners").put(StubServer.obj("id", "10" + i, "sort", "1", "name", "专家" + i, "city", "大连", "face", "/img/face.png"));
        }
        final ListView masters = (ListView) start(new Intent(RuntimeEnvironment.getApplication(), YuYingShiActivity.class)).findViewById(R.id.insure_list_listview);
        waitUntil(() -> ListHelp.rows(masters) == 20);
        StubServer.faults.put("/service.asmx/Show_MastersList", "");
        // Clears the earlier toast so that the wait below has to be met by a new failure.
        ShadowToast.reset();
        ListHelp.loadMore(masters);
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.clear();
        ListHelp.loadMore(masters);
        // Twenty-two rows: the second page arrived after the retry, with no rows repeated.
        waitUntil(() -> ListHelp.rows(masters) == 22);
    }
}
