/*
 * Hosts course and hot-mom fragments in a bare FragmentActivity and checks them against the stub
 * server. For a logged-in account and for a guest, it checks the month gallery's lesson lists, its
 * progress bar and the extras a lesson opens with. It also checks the hot-mom page's product list
 * and the screens its images and labels start, and a two-tab page whose radio buttons and pager
 * follow each other. Data is seeded through StubServer tables and account/login before the
 * fragment is added, since the fragment's lists load once it is attached. Replies arrive
 * asynchronously, so every check on loaded rows goes through waitUntil.
 */
package com.velrivex.activity.fragment;

import static com.velrivex.activity.ListHelp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommissionerListActivity;
import com.velrivex.activity.activity.CouresDescriptionActivity;
import com.velrivex.activity.activity.EducationActivity;
import com.velrivex.activity.activity.EducationfordetailsActivity;
import com.velrivex.activity.activity.InsuranceDetails2Activity;
import com.velrivex.activity.activity.ShoppingActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.Insure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The course and hot-mom fragments that no screen hosts (issue 8), each hosted by an activity. */
public class CourseFragmentsTest extends AppTest {

    /**
     * android.R.id.content is the activity's root container, so no layout is needed. commitNow
     * attaches the fragment synchronously, which means f.getView() is ready as soon as this
     * returns.
     */
    static FragmentActivity host(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return host;
    }

    @Test
    public void monthGalleryListsTheBabysMonthAndShowsProgress() throws Exception {
        // The baby's birth date is set five months back so the gallery selects the 5-month entry
        // for this account.
        org.json.JSONObject u = account("13800000001", "pw1", "豆豆", com.velrivex.activity.activity.CourseTest.fiveMonthsAgo());
        // A single study record for part 5 by this user gives the 5-month entry a partly filled
        // bar and a count of one on the first lesson of week 1.
        StubServer.table("course_studies").put(StubServer.obj("user_id", u.getString("id"), "part_id", "5"));
        login("13800000001", "pw1");
        VCDDVDFragment f = new VCDDVDFragment();
        FragmentActivity host = host(f);
        ListView week2 = (ListView) f.getView().findViewById(R.id.video_listview2);
        // The stub holds two lessons for week 2. Waiting for a count of 2, and not just for an
        // adapter, also waits until the reply has filled it.
        waitUntil(() -> week2.getAdapter() != null && week2.getAdapter().getCount() == 2);
        assertEquals("照镜子", text(row(week2, 0), R.id.videoitem_name_text));
        assertEquals("1个宝宝正在上课", text(row((ListView) f.getView().findViewById(R.id.video_listview1), 0), R.id.videoitem_person_num_text));
        android.widget.Gallery g = (android.widget.Gallery) f.getView().findViewById(R.id.list_yueling);
        // 5 months, the selected month: one course of four started
        waitUntil(() -> shadowOf(g.getAdapter().getView(1, null, g).findViewById(R.id.pro_yueling).getBackground())
                .getCreatedFromResId() == R.drawable.progress_bar02);
        // Clicking a lesson starts the description screen with the lesson's id, the selected month
        // and a lesson number derived from its week and row.
        row(week2, 1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(CouresDescriptionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("ID_KEY"));
        assertEquals("5", open.getStringExtra("months"));
        assertEquals("6", open.getStringExtra("num")); // lesson (2-1)*4+1+1
        // The gallery offers 25 month entries in all, whichever month is selected.
        assertEquals(25, g.getAdapter().getCount());
    }

    @Test
    public void hotMomHomeOpensItsListsAndDetails() throws Exception {
        // These are preferences the page reads as it starts: a city and the screen width that the
        // splash would normally have stored.
        SharedPrefrencesTool.putString(RuntimeEnvironment.getApplication(), "GPS_CITY_KEY", "大连市");
        SharedPrefrencesTool.putInt(RuntimeEnvironment.getApplication(), "SCREEN_WIDTH_KEY", 480);
        HotMomFragment f = new HotMomFragment();
        FragmentActivity host = host(f);
        View page = f.getView();
        ListView products = (ListView) page.findViewById(R.id.hotmom_commodity_listview);
        // Three products in the stub fill the commodity list.
        waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() == 3);
        assertEquals("益智积木套装", text(row(products, 0), R.id.commodity_item_name_text));

        // getNextStartedActivity removes the intent it returns, so each assertion below reads only
        // the intent started by the click just before it.
        page.findViewById(R.id.hotmom_insure_image).performClick();
        Intent insure = shadowOf(host).getNextStartedActivity();
        assertEquals(InsuranceDetails2Activity.class.getName(), insure.getComponent().getClassName());
        // The insurance image passes a whole Insure object as a Serializable under CLASS_KEY, not
        // only an id.
        assertEquals("宝贝健康成长计划", ((Insure) insure.getSerializableExtra("CLASS_KEY")).getI_name());
        page.findViewById(R.id.hotmom_commodity_text).performClick();
        assertEquals(ShoppingActivity.class.getName(), started(host));
        page.findViewById(R.id.hotmom_commissioner_image).performClick();
        assertEquals(CommissionerListActivity.class.getName(), started(host));
        page.findViewById(R.id.hotmom_education_image).performClick();
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(EducationfordetailsActivity.class.getName(), first.getComponent().getClassName());
        // The education image opens the detail of item 1 directly, while the education label below
        // opens the full list first.
        assertEquals("1", first.getStringExtra("ID_KEY"));

        page.findViewById(R.id.hotmom_education_text).performClick();
        Activity list = follow(host);
        assertTrue(list instanceof EducationActivity);
        ListView rows = (ListView) list.findViewById(R.id.education_listview);
        // The list needs its own reply, three rows in the stub. Row 1 then opens the second item's
        // detail, whose name and content fill in only after another request, hence the wait on the
        // name.
        waitUntil(() -> com.velrivex.activity.ListHelp.rows(rows) == 3);
        assertEquals("周末亲子手工课", text(row(rows, 0), R.id.populist_title_tx));
        row(rows, 1).performClick();
        Activity detail = follow(list);
        waitUntil(() -> "海边亲子运动会".equals(text(detail.getWindow().getDecorView(), R.id.educationfordetails_name_text)));
        assertEquals("亲子接力、爬行比赛，欢乐一整天。", text(detail.getWindow().getDecorView(), R.id.educationfordetails_content_text));
    }

    @Test
    public void twoTabPageKeepsTabsAndPagesInStep() throws Exception {
        SharedPrefrencesTool.putString(RuntimeEnvironment.getApplication(), "GPS_CITY_KEY", "大连市");
        HotMomNewFragment f = new HotMomNewFragment();
        host(f);
        View page = f.getView();
        // The title shows the stored city unchanged.
        assertEquals("大连市", text(page, R.id.tv_title_city));
        ViewPager vp = (ViewPager) page.findViewById(R.id.vp_hotmam);
        RadioButton bz = (RadioButton) page.findViewById(R.id.btn_mybz);
        RadioButton hd = (RadioButton) page.findViewById(R.id.btn_myhd);
        // On start, page 0 and the first button are in step.
        assertEquals(0, vp.getCurrentItem());
        assertTrue(bz.isChecked());
        // Sync runs in both directions. Clicking a button moves the pager, and moving the pager
        // checks the matching button. The checked button's text turns argb(255, 255, 122, 162) and
        // the other turns white.
        hd.performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(Color.argb(255, 255, 122, 162), hd.getCurrentTextColor());
        assertEquals(Color.WHITE, bz.getCurrentTextColor());
        vp.setCurrentItem(0);
        assertTrue(bz.isChecked());
        assertEquals(Color.WHITE, hd.getCurrentTextColor());
    }

    @Test
    public void guestMonthGalleryShowsTheMonthItReloadsAndALeftPageIgnoresLateReplies() throws Exception {
        // The controller is kept, unlike in host(), so the host can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        VCDDVDFragment f = new VCDDVDFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ListView week1 = (ListView) f.getView().findViewById(R.id.video_listview1);
        // With no one logged in, the gallery opens on the 4-month entry. Its first week-1 lesson
        // is the one awaited here.
        waitUntil(() -> week1.getAdapter() != null && "追视红球".equals(text(row(week1, 0), R.id.videoitem_name_text)));
        // Position 1 is the 5-month entry. performItemClick passes the view, position and id that
        // a tap would give the gallery's listener.
        android.widget.Gallery g = (android.widget.Gallery) f.getView().findViewById(R.id.list_yueling);
        g.performItemClick(g.getAdapter().getView(1, null, g), 1, 1); // 5 months
        waitUntil(() -> "翻身游戏".equals(text(row(week1, 0), R.id.videoitem_name_text)));
        c.pause().resume(); // back from a lesson: month 4 again, and month 4 highlighted
        waitUntil(() -> "追视红球".equals(text(row(week1, 0), R.id.videoitem_name_text)));
        // #ff7aa2 marks the selected month and #e0e0e0 the others. After resume, position 0 (month
        // 4) must be highlighted and position 1 (month 5) not.
        assertEquals(Color.parseColor("#ff7aa2"), ((android.widget.TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.tv_yueling)).getCurrentTextColor());
        assertEquals(Color.parseColor("#e0e0e0"), ((android.widget.TextView) g.getAdapter().getView(1, null, g).findViewById(R.id.tv_yueling)).getCurrentTextColor());

        // A second fragment is added and removed at once, before its requests are answered. The
        // wait passes only after the latest dialog is no longer showing.
        VCDDVDFragment left = new VCDDVDFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // its replies land after it has gone
    }
}
