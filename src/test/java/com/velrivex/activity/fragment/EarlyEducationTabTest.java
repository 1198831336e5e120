/*
 * Exercises the early-education tab of Home and the screens it opens. It covers the mixed list of
 * products and masters with paging and follow buttons, the shortcut buttons and avatar, the
 * in-home teaching screen, the blue-eagle sign-up form, and a refresh that fails. Each test builds
 * a fresh HomeActivity through home(). list() reaches the tab's ListView inside the
 * home_monitorfragment container, and shows() scans its rows by name. Server state lives in
 * StubServer tables: they are seeded before home() when the first load must see them, and read
 * back afterwards to check what a click wrote.
 */
package com.velrivex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.BlueEagleActivity;
import com.velrivex.activity.InHomeTeachActivity;
import com.velrivex.activity.JoinBlueEagleActivity;
import com.velrivex.activity.MyChanPinListActivity;
import com.velrivex.activity.MyHuoDongListActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.YuYingShiActivity;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static com.velrivex.activity.ListHelp.*;

/** The early-education tab (ChanPinPage2 in Home) and the screens it opens. */
public class EarlyEducationTabTest extends AppTest {

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The tab's views live inside the home_monitorfragment container, so the lookup goes through
     * it rather than through the whole window.
     */
    static ListView list(Activity home) {
        return (ListView) home.findViewById(R.id.home_monitorfragment).findViewById(R.id.lv_bx_chanpin);
    }

    /**
     * Reads the name view of each row from 0 to rows(list) - 1 and returns false on an empty or
     * missing list.
     */
    static boolean shows(ListView list, String name) {
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.commissioner_item_name_text).equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listShowsProductsAndMastersLoadsMoreAndFollows() throws Exception {
        // The 19 extra schools get ids "100" to "1018" ("10" + i) and all share one picture. They
        // push 课程18 beyond the first page, so it appears only after loadMore.
        for (int i = 0; i < 19; i++) {
            StubServer.table("schools").put(StubServer.obj("id", "10" + i, "name", "课程" + i, "pic", "/img/pic1.png"));
        }
        // The master's name is read from the stub rather than written here, so the test follows
        // whatever partner 4 is called.
        String master = StubServer.find("partners", "id", "4").optString("name");
        HomeActivity home = home();
        ListView list = list(home);
        waitUntil(() -> shows(list, "蒙氏感统启蒙课") && shows(list, master));
        int before = rows(list);
        assertTrue(!shows(list, "课程18"));
        loadMore(list);
        // Before loadMore, 课程18 was absent. After it, exactly one row is added and 课程18 is
        // present, so that added row is 课程18.
        waitUntil(() -> rows(list) == before + 1);
        assertTrue(shows(list, "课程18"));

        // Row 0 opens WeiZhanActivity. Its follow button, with no one logged in, starts
        // LoginActivity instead.
        row(list, 0).performClick();
        assertEquals(WeiZhanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(list, 0).findViewById(R.id.tv_guanzhu).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followingAMasterWhenLoggedIn() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        JSONObject master = StubServer.find("partners", "id", "4");
        HomeActivity home = home();
        ListView list = list(home);
        waitUntil(() -> shows(list, master.optString("name")));
        // The master's position depends on how products and masters are mixed, so the rows are
        // scanned for the name before its follow button is clicked.
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            if (text(row, R.id.commissioner_item_name_text).equals(master.optString("name"))) {
                row.findViewById(R.id.tv_guanzhu).performClick();
                break;
            }
        }
        waitForToast("关注成功！");
        // The follow is checked in the stub's partner_follows table, whose first record must name
        // partner 4.
        assertEquals("4", StubServer.table("partner_follows").getJSONObject(0).getString("partner_id"));
    }

    @Test
    public void shortcutsOpenTheirScreensAndTheAvatarTheDrawer() throws Exception {
        HomeActivity home = home();
        View tab = home.findViewById(R.id.home_monitorfragment);
        // ids and opens are parallel: ids[i] must start opens[i]. Only the first, the question
        // shortcut, is also checked for ID_KEY 4.
        int[] ids = {R.id.hotmom_quesion_rb2, R.id.hotmom_education_rb2, R.id.hotmom_commissioner_rb2, R.id.hotmom_bxdz_btn2,
                R.id.btn_to_inhometeach, R.id.img_hot_xuanchuan2};
        Class<?>[] opens = {CommunityListIntrActivity.class, MyHuoDongListActivity.class, YuYingShiActivity.class,
                MyChanPinListActivity.class, InHomeTeachActivity.class, BlueEagleActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            if (i == 0) {
                assertEquals("4", next.getStringExtra("ID_KEY"));
            }
        }
        tab.findViewById(R.id.main_home_page_person).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // The drawer gets up to 40 steps of 50 ms, two seconds of looper time in all, to finish
        // sliding open.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // the slide goes on as the screen is drawn
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void inHomeTeachingOpensFromTheTabAndCloses() {
        HomeActivity home = home();
        home.findViewById(R.id.btn_to_inhometeach).performClick();
        Activity teach = follow(home);
        // The back label calls finish on the teaching screen, which is what isFinishing reports.
        teach.findViewById(R.id.inhometeach_back_text).performClick();
        assertTrue(teach.isFinishing());
    }

    @Test
    public void blueEagleSignUpChecksTheFormThenReachesTheServer() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.img_hot_xuanchuan2).performClick();
        Activity eagle = follow(home);
        // The image on the blue-eagle screen opens the sign-up form.
        eagle.findViewById(R.id.blue_Imageview).performClick();
        Activity join = follow(eagle);
        assertTrue(join instanceof JoinBlueEagleActivity);
        ((EditText) join.findViewById(R.id.et_blue_name)).setText("王丽");
        // The form reports its first missing item. With only a name, that is the sex. Once sex,
        // city, age and phone are set, it is the training project.
        join.findViewById(R.id.btn_blue_finish).performClick();
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        join.findViewById(R.id.click_blue_sex).performClick();
        // The second choice of the sheet, index 1, is stored as sex "2" in the server record
        // below.
        pickSheet(1);
        join.findViewById(R.id.click_blue_city).performClick();
        // Confirming the address dialog without changes keeps its default city, which the record
        // shows as 大连.
        confirm(R.id.btn_changeaddress_sure);
        ((EditText) join.findViewById(R.id.et_blue_age)).setText("28");
        ((EditText) join.findViewById(R.id.et_blue_phone)).setText("13900000000");
        join.findViewById(R.id.btn_blue_finish).performClick();
        assertEquals("请选择培训项目！", ShadowToast.getTextOfLatestToast());
        join.findViewById(R.id.cb_type_huli).performClick();
        join.findViewById(R.id.cb_type_zaojiao).performClick();
        join.findViewById(R.id.btn_blue_finish).performClick();
        // The form finishes at once, before the reply. The success toast and the stored record are
        // then awaited separately.
        assertTrue(join.isFinishing());
        waitForToast("添加成功！");
        JSONObject saved = StubServer.table("blue_eagle").getJSONObject(0);
        assertEquals("王丽", saved.getString("name"));
        assertEquals("2", saved.getString("sex"));
        assertEquals("大连", saved.getString("address"));
        // Both checked projects are sent in one xm field, joined by |.
        assertEquals("护理|早教", saved.getString("xm"));
    }

    @Test
    public void aRefreshThatFailsEmptiesTheListAndSaysSo() throws Exception {
        HomeActivity home = home();
        ListView list = list(home);
        String master = StubServer.find("partners", "id", "4").optString("name");
        waitUntil(() -> shows(list, "蒙氏感统启蒙课") && shows(list, master));
        // Registering a fault for the masters-list path makes that request fail on the refresh
        // below.
        StubServer.faults.put("/service.asmx/Show_MastersList", "");
        // The refresh broadcast empties the list first. The failure toast follows only when the
        // failed reply is handled.
        home.sendBroadcast(new Intent("com.everyday.teach.refresh"));
        waitUntil(() -> rows(list) == 0);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1); // laid out anew before any reply
        waitForToast("连接失败，请稍后再试！");
    }
}
