/*
 * Robolectric tests of the Me tab: the profile card's counts and where each row leads, logged in
 * and out, the fans and follows lists with their follow buttons, and paging of my posts. Data is
 * seeded straight into StubServer tables before login. Results are checked both on screen and back
 * in those tables. A follow button's state is read from the drawable resource its background was
 * created from.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.CZGZActivity;
import com.velrivex.activity.CePingRecordActivity;
import com.velrivex.activity.InviteCodeActivity;
import com.velrivex.activity.UpdatePassWordActivity;
import com.velrivex.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.maxwin.view.XListView;
import stubserver.StubServer;

/** The Me tab, its fans and follows lists and my posts. */
public class MeTest extends AppTest {

    /**
     * Selecting the fifth tab brings the Me fragment forward; its root view is returned for
     * lookups.
     */
    static View me(HomeActivity home) {
        home.findViewById(R.id.home_radiobut5).performClick();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_mefragment).getView();
    }

    /**
     * Adds a friends row recording that the first account follows the second, keyed by their ids.
     */
    static void follows(JSONObject who, JSONObject whom) throws Exception {
        StubServer.table("friends").put(StubServer.obj("user_id", who.getString("id"), "friend_id", whom.getString("id")));
    }

    /**
     * Scans the friends table for the exact pair; order matters, so (a, b) and (b, a) are
     * different rows.
     */
    static boolean follows(String who, String whom) throws Exception {
        JSONArray t = StubServer.table("friends");
        for (int i = 0; i < t.length(); i++) {
            if (t.getJSONObject(i).getString("user_id").equals(who) && t.getJSONObject(i).getString("friend_id").equals(whom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * btn_attention means not yet followed and btn_unfollow means followed, as the tests assert.
     */
    static int background(View row) {
        return shadowOf(row.findViewById(R.id.fanslist_item_isgz_btn).getBackground()).getCreatedFromResId();
    }

    /**
     * The tappable rows of the Me tab, matched by index with the screens array in the first test;
     * the logged-out test checks all but the last.
     */
    static final int[] ROWS = {R.id.mefragment_babyface_image, R.id.mefragment_fans_layout, R.id.mefragment_attention_layout,
            R.id.mefragment_msg_layout, R.id.mefragment_dynamic_layout, R.id.mefragment_assessment_layout, R.id.mefragment_activation_layout,
            R.id.mefragment_opinion_layout, R.id.mefragment_settings_layout, R.id.mefragment_us_layout, R.id.mefragment_czgz_layout};

    @Test
    public void profileCardCountsAndEachRowOpensItsScreen() throws Exception {
        JSONObject me = account("13800000041", "pw", "豆豆", "2015-01-02");
        JSONObject fan = account("13800000042", "pw", "乐乐", "2015-03-02");
        follows(fan, me);
        follows(me, fan);
        follows(me, account("13800000043", "pw", "贝贝", "2015-04-02"));
        StubServer.table("partner_follows").put(StubServer.obj("user_id", me.getString("id"), "partner_id", "4")); // an expert
        // One message of mine gives a message count of one.
        StubServer.table("messages").put(StubServer.obj("id", "1", "user_id", me.getString("id"), "partner_id", "1", "i_content", "你好",
                "i_pic", "", "otime", StubServer.now(), "read", "0", "replies", new JSONArray()));
        login("13800000041", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View v = me(home);
        // The counts arrive from the server, so the follows count is polled before the others are
        // read.
        waitUntil(() -> "3".equals(text(v, R.id.mefragment_attention_text)));
        assertEquals("1", text(v, R.id.mefragment_fans_text));
        assertEquals("1", text(v, R.id.mefragment_msg_text));
        assertEquals("豆豆", text(v, R.id.mefragment_babyname_text));
        assertEquals("宝宝生日：2015-01-02", text(v, R.id.mefragment_babyage_text));
        Class<?>[] screens = {SettingsActivity.class, AttentionListActivity.class, AttentionListActivity.class, MsgActivity.class,
                MyDynamicActivity.class, CePingRecordActivity.class, InviteCodeActivity.class, OpinionActivity.class,
                UpdatePassWordActivity.class, TTZJActivity.class, CZGZActivity.class};
        // Each tap must start the screen at the same index. Reading the intent consumes it, so
        // each tap is checked on its own.
        for (int i = 0; i < ROWS.length; i++) {
            v.findViewById(ROWS[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        v.findViewById(R.id.mefragment_lamajie_layout).performClick();
        // This row opens a view intent instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void loggedOutTheRowsOpenLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = me(home);
        assertEquals("未登录", text(v, R.id.mefragment_babyname_text));
        // Logged out, each of these rows must send the user to login instead of its screen.
        for (int i = 0; i < ROWS.length - 1; i++) {
            v.findViewById(ROWS[i]).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void fansAndFollowsListsFollowAndUnfollowChangeTheButtonAndTheServersLists() throws Exception {
        JSONObject me = account("13800000044", "pw", "豆豆", "2015-01-02");
        JSONObject fan = account("13800000045", "pw", "乐乐", "2015-03-02");
        // A city added to the returned account appears in the fans list, so the list reads the
        // stored row.
        fan.put("city", "北京");
        JSONObject star = account("13800000046", "pw", "贝贝", "2015-04-02");
        follows(fan, me);
        follows(me, star);
        StubServer.table("partner_follows").put(StubServer.obj("user_id", me.getString("id"), "partner_id", "1")); // an agent
        login("13800000044", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = me(home);
        v.findViewById(R.id.mefragment_fans_layout).performClick();
        AttentionListActivity fans = (AttentionListActivity) follow(home);
        final ListView list = (ListView) fans.findViewById(R.id.attentionlist_listview);
        // The adapter is set only after the reply, so both the adapter and its single fan are
        // polled.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("我的粉丝", text(fans.getWindow().getDecorView(), R.id.attentionlist_title_text));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("乐乐", text(row, R.id.fanslist_item_name_text));
        assertEquals("北京", text(row, R.id.fanslist_item_city_text));
        // The age is derived from the birthday as months and days, so only its shape is checked.
        assertTrue(text(row, R.id.fanslist_item_age_text).matches("\\d+个月\\d+天"));
        // The fan is not yet followed back, so the button starts as follow.
        assertEquals(R.drawable.btn_attention, background(row));
        row.findViewById(R.id.fanslist_item_isgz_btn).performClick();
        waitForToast("关注成功");
        assertTrue(follows(me.getString("id"), fan.getString("id")));
        // The row is rebuilt from the adapter so the check sees the adapter's current state; it
        // must now show unfollow.
        assertEquals(R.drawable.btn_unfollow, background(list.getAdapter().getView(0, null, list)));

        v.findViewById(R.id.mefragment_attention_layout).performClick();
        AttentionListActivity concern = (AttentionListActivity) follow(home);
        final ListView list2 = (ListView) concern.findViewById(R.id.attentionlist_listview);
        // Three follows: the star, the fan followed back above, and the agent from
        // partner_follows.
        waitUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
        row = list2.getAdapter().getView(0, null, list2);
        assertEquals("贝贝", text(row, R.id.fanslist_item_name_text));
        assertEquals(R.drawable.btn_unfollow, background(row));
        row.findViewById(R.id.fanslist_item_isgz_btn).performClick();
        waitForToast("已取消关注");
        assertFalse(follows(me.getString("id"), star.getString("id")));
        // After unfollowing, the friends pair is gone and the rebuilt row shows follow again.
        assertEquals(R.drawable.btn_attention, background(list2.getAdapter().getView(0, null, list2)));
        // Tapping a user row opens that user's baby home page.
        row.performClick();
        assertEquals(BabyHomePagerActivity.class.getName(), shadowOf(concern).getNextStartedActivity().getComponent().getClassName());

        View agent = list2.getAdapter().getView(2, null, list2);
        assertEquals("王丽", text(agent, R.id.fanslist_item_name_text));
        // An agent row has no baby age, so its age text is blank.
        assertEquals("", text(agent, R.id.fanslist_item_age_text));
        agent.findViewById(R.id.fanslist_item_isgz_btn).performClick();
        // For the agent no toast is awaited; instead its button state is polled. Afterwards the
        // partner_follows table must be empty.
        waitUntil(() -> background(list2.getAdapter().getView(2, null, list2)) == R.drawable.btn_attention);
        assertEquals(0, StubServer.table("partner_follows").length());
        // Tapping the agent row opens its micro-site, keyed by the agent id.
        agent.performClick();
        Intent site = shadowOf(concern).getNextStartedActivity();
        assertEquals(WeiZhanActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("1", site.getStringExtra("ID_KEY"));
    }

    @Test
    public void myPostsLoadMoreAtTheFoot() throws Exception {
        JSONObject me = account("13800000047", "pw", "豆豆", "2015-01-02");
        // 21 posts, one more than the first page shows. Only the last one has a picture, and each
        // has its own minute, so their times differ.
        for (int i = 1; i <= 21; i++) {
            StubServer.table("blogs").put(StubServer.obj("id", String.valueOf(800 + i), "user_id", me.getString("id"), "sort_id", "1",
                    "i_content", "第" + i + "条", "i_pic", i == 21 ? "/img/pic1.png" : "", "otime", String.format("2016-03-01 10:%02d:00", i),
                    "zan_users", new JSONArray(), "is_top", "0"));
        }
        login("13800000047", "pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        me(home).findViewById(R.id.mefragment_dynamic_layout).performClick();
        final MyDynamicActivity posts = (MyDynamicActivity) follow(home);
        waitUntil(() -> rows(posts) == 20);
        XListView list = (XListView) posts.findViewById(R.id.mydynamic_listview);
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        waitUntil(() -> rows(posts) == 21);
    }

    static int rows(MyDynamicActivity posts) {
        ListView list = (ListView) posts.findViewById(R.id.mydynamic_listview);
        // Returns 0 until the list and its adapter exist, so it can be polled. Header and footer
        // views are subtracted so only posts count: 22 items with one header and one footer give
        // 20.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
