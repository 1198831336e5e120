/*
 * Robolectric tests of the people screens: a user's baby home page, an agent's micro-site and its
 * arc menu, leaving a message to an agent with photos, the inbox and a message thread, replying,
 * and the teacher, agent and company pages. Tests seed StubServer tables, log in where needed,
 * start a screen with an ID_KEY extra, then check the screen, the intents it starts and the rows
 * written back. Photo picking is faked: PNG bytes are registered for a content URI or written to
 * the camera's output file, then a result is fed to the activity. StubServer.faults makes single
 * endpoints fail so error toasts and retries can be checked.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.ListHelp;
import com.velrivex.activity.R;
import com.velrivex.activity.YuYingShiActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.info.CommunityTopic;
import com.velrivex.activity.view.ArcMenuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.StubServer;

/** Issue 7: baby home pages, agents and experts, messages. */
public class PeopleTest extends AppTest {

    /**
     * Bytes of a real PNG, read once when the class loads and used as every picked or photographed
     * image.
     */
    static final byte[] PNG = read("stubs/files/img/pic1.png");

    /**
     * Reads a file relative to the working directory. Any failure is rethrown unchecked so the
     * method can serve a field initialiser, where it stops the class from loading.
     */
    static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** "me" (logged in) and another user with the given number of posts. */
    static JSONObject[] meAndOther(int posts) throws Exception {
        JSONObject me = account("13800000001", "pw", "豆豆", "2015-01-02");
        JSONObject other = account("13800000002", "pw", "果果", "2015-03-04");
        // The other user's posts get ids 1 to posts and minutes 0 to posts minus one, so their
        // times differ; with 21 posts the ids run from 1 to 21.
        for (int i = 0; i < posts; i++) {
            StubServer.table("blogs").put(StubServer.obj("id", String.valueOf(i + 1), "user_id", other.getString("id"), "sort_id", "1",
                    "i_content", "帖子" + i, "i_pic", "", "otime", String.format("2024-01-01 10:%02d:00", i), "zan_users", new JSONArray(), "is_top", "0"));
        }
        login("13800000001", "pw");
        // Index 0 is the logged-in user, index 1 the other.
        return new JSONObject[]{me, other};
    }

    /** A message of mine to agent 1, with the agent's reply and one of mine. */
    static JSONObject myMessage(JSONObject me) throws Exception {
        // The first reply carries only partner_id, so it is the agent's; the second carries my
        // user_id.
        JSONArray replies = new JSONArray()
                .put(StubServer.obj("partner_id", "1", "i_content", "睡前别太兴奋", "i_pic", "", "otime", "2024-01-02 09:00:00"))
                .put(StubServer.obj("user_id", me.getString("id"), "i_content", "好的谢谢", "i_pic", "", "otime", "2024-01-02 10:00:00"));
        JSONObject m = StubServer.obj("id", "1", "user_id", me.getString("id"), "partner_id", "1", "i_content", "宝宝夜里总醒怎么办",
                "i_pic", "/img/pic1.png", "otime", "2024-01-01 08:00:00", "read", "0", "replies", replies);
        // The stored object itself is returned, so tests can read what the screens later change in
        // it, such as the read flag and added replies.
        StubServer.table("messages").put(m);
        return m;
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static int background(View v) {
        // Tells follow from unfollow by the drawable resource the background came from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static int count(String table, String field, String value) throws Exception {
        JSONArray t = StubServer.table(table);
        int n = 0;
        for (int i = 0; i < t.length(); i++) {
            // optString gives an empty string for a missing field, so such rows match only an
            // empty value.
            n += t.getJSONObject(i).optString(field).equals(value) ? 1 : 0;
        }
        return n;
    }

    /** The rows of an XListView's own adapter (without its header and footer). */
    static BaseAdapter rows(ListView list) {
        // XListView wraps its adapter in a HeaderViewListAdapter. The wrapped adapter's count
        // leaves out header and footer: 20 posts and a footer give 20, not 21.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps an XListView's "load more" footer. */
    /** Taps the view showing the text in the latest dialog (action sheets, alerts). */
    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The assertion fails when no view in the dialog shows that text, or when its click does
        // nothing.
        assertTrue(tap(d.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search that clicks the first TextView, or subclass such as a Button, whose text
     * equals the given text. performClick returns false for a view without a listener, and the
     * search then goes on to later views.
     */
    static boolean tap(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the photo grid's add tile, then the action sheet's item. */
    static void addPhoto(Activity a, String item) {
        GridView grid = (GridView) a.findViewById(R.id.addreturn_image_gridview);
        // The add tile is the grid's last cell, after any photos already added.
        View tile = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        tile.findViewById(R.id.images_image).performClick();
        tapInDialog(item);
    }

    /** Logs in and opens agent 1's micro-site. */
    static WeiZhanActivity weiZhan() throws Exception {
        account("13800000001", "pw", "豆豆", "2015-01-02");
        login("13800000001", "pw");
        // The micro-site loads from the server; the agent's name appearing shows the details
        // arrived.
        final WeiZhanActivity w = (WeiZhanActivity) start(intent(WeiZhanActivity.class).putExtra("ID_KEY", "1"));
        waitUntil(() -> "王丽".equals(text(w, R.id.weizhan_name_text)));
        return w;
    }

    static void arc(WeiZhanActivity w, String tag) {
        ArcMenuView arc = (ArcMenuView) w.findViewById(R.id.weizhan_arcmenu);
        // The first child opens the arc menu, whose items are then found by tag.
        arc.getChildAt(0).performClick();
        arc.findViewWithTag(tag).performClick();
    }

    // D1
    @Test
    public void babyHomeShowsProfilePagesPostsAndFollows() throws Exception {
        // The first page shows 20 of the 21 posts, and reaching the bottom fetches the 21st.
        final JSONObject[] u = meAndOther(21);
        final BabyHomePagerActivity page = (BabyHomePagerActivity) start(intent(BabyHomePagerActivity.class).putExtra("ID_KEY", u[1].getString("id")));
        waitUntil(() -> page.findViewById(R.id.dynamic_babyname_text) != null);
        assertEquals("果果", text(page, R.id.dynamic_babyname_text));
        final ListView list = (ListView) page.findViewById(R.id.babyhome_listview);
        assertEquals(20, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a layout pass
        // Scrolling far past the end reaches the bottom, which starts the next page's request.
        page.findViewById(R.id.babyhome_scrollview).scrollTo(0, 100000);
        waitUntil(() -> list.getAdapter().getCount() == 21);

        final View gz = page.findViewById(R.id.dynamic_gz_btn);
        assertEquals(R.drawable.btn_attention, background(gz));
        gz.performClick();
        waitUntil(() -> background(gz) == R.drawable.btn_unfollow);
        // The follow is stored as one friends row pointing at the other user.
        assertEquals(1, count("friends", "friend_id", u[1].getString("id")));

        // a post opened from here carries who wrote it, so its author's face can be tapped there
        list.getAdapter().getView(0, null, list).performClick();
        CommunityTopic topic = (CommunityTopic) shadowOf(page).getNextStartedActivity().getSerializableExtra("CLASS_KEY");
        assertEquals("1", topic.getUser_real());
    }

    @Test
    public void babyHomeOfAFollowedUserStartsFollowedAndUnfollows() throws Exception {
        JSONObject[] u = meAndOther(0);
        StubServer.table("friends").put(StubServer.obj("user_id", u[0].getString("id"), "friend_id", u[1].getString("id")));
        final BabyHomePagerActivity page = (BabyHomePagerActivity) start(intent(BabyHomePagerActivity.class).putExtra("ID_KEY", u[1].getString("id")));
        waitUntil(() -> page.findViewById(R.id.dynamic_gz_btn) != null);
        final View gz = page.findViewById(R.id.dynamic_gz_btn);
        assertEquals(R.drawable.btn_unfollow, background(gz));
        gz.performClick();
        waitUntil(() -> background(gz) == R.drawable.btn_attention);
        assertEquals(0, StubServer.table("friends").length());
    }

    @Test
    public void babyHomeOfAnUnknownUserSaysSo() throws Exception {
        meAndOther(0);
        start(intent(BabyHomePagerActivity.class).putExtra("ID_KEY", "999"));
        // An unknown id is answered with the server's message as a toast.
        waitForToast("该用户不存在");
    }

    // D2
    @Test
    public void microSiteShowsDetailsSharesAndAsksForACode() throws Exception {
        WeiZhanActivity w = weiZhan();
        assertEquals("13900000001", text(w, R.id.weizhan_tel2_text));
        assertEquals("wangli_bx", text(w, R.id.weizhan_weixin2_text));
        // The second photo slot is shown and the third hidden for this agent's stored photos.
        assertEquals(View.VISIBLE, w.findViewById(R.id.weizhan_show_2_imageview).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.weizhan_show_3_imageview).getVisibility());

        w.findViewById(R.id.weizhan_share_image).performClick();
        // OnekeyShare records the last shown share, whose title is built from the agent's name.
        assertEquals("王丽的个人微站", OnekeyShare.lastShown.get("title"));

        // Asking for an invite code writes one code_requests row for this agent.
        w.findViewById(R.id.tv_get_yqm).performClick();
        waitForToast("索要成功，该代理人会及时与您取得联系！");
        assertEquals(1, count("code_requests", "agent_id", "1"));
    }

    @Test
    public void microSiteMenuFollowsCallsAndOpensMessage() throws Exception {
        WeiZhanActivity w = weiZhan();
        arc(w, "guanzhu");
        // The first follow stores a partner_follows row; a second tap must be refused with the
        // already-followed toast.
        waitForToast("关注成功！");
        assertEquals(1, count("partner_follows", "partner_id", "1"));
        arc(w, "guanzhu");
        waitForToast("您已经关注过了");

        arc(w, "dianhua");
        // The call needs confirming, so nothing starts until the dialog's confirm item is tapped.
        assertEquals(null, shadowOf(w).peekNextStartedActivity());
        tapInDialog("确认");
        Intent call = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        arc(w, "liuyan");
        Intent leave = shadowOf(w).getNextStartedActivity();
        assertEquals(LeaveMsgActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals("1", leave.getStringExtra("ID_KEY"));
    }

    @Test
    public void microSiteMenuOpensLoginWhenLoggedOut() throws Exception {
        // With no reply from the details endpoint the site shows the connection failure, and it
        // can still be left with back.
        StubServer.faults.put("/service.asmx/Show_MastersDetails", "");
        Activity failed = start(intent(WeiZhanActivity.class).putExtra("ID_KEY", "1"));
        waitForToast(NO_CONNECTION);
        failed.findViewById(R.id.weizhan_back_image).performClick();
        assertTrue(failed.isFinishing());
        StubServer.faults.clear();
        // This test never logs in, so after a good load the follow item must open login and store
        // nothing.
        final WeiZhanActivity w = (WeiZhanActivity) start(intent(WeiZhanActivity.class).putExtra("ID_KEY", "1"));
        waitUntil(() -> "王丽".equals(text(w, R.id.weizhan_name_text)));
        arc(w, "guanzhu");
        assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, StubServer.table("partner_follows").length());
    }

    // D3
    @Test
    public void leaveAMessageWithAPhotoReachesTheAgent() throws Exception {
        WeiZhanActivity w = weiZhan();
        arc(w, "liuyan");
        final Activity leave = follow(w);
        // Choosing the gallery starts a pick activity. The stream registered for the URI below is
        // what the screen reads when the result comes back.
        addPhoto(leave, "从相册中获取");
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(leave.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) leave.findViewById(R.id.addreturn_context_edittext)).setText("想咨询少儿保险&学平险，费率+5%？");
        leave.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(leave::isFinishing);
        JSONObject m = StubServer.table("messages").getJSONObject(0);
        assertEquals("1", m.getString("partner_id"));
        assertEquals("想咨询少儿保险&学平险，费率+5%？", m.getString("i_content"));
        // One uploaded path: several paths would be joined by |, which the pattern excludes.
        assertTrue(m.getString("i_pic").matches("/upload/[^|]+"));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        WeiZhanActivity w = weiZhan();
        arc(w, "liuyan");
        Activity leave = follow(w);
        // Publishing with no text is refused before any request: the activity stays, no loading
        // dialog remains and nothing is stored.
        leave.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("请输入留言内容");
        assertFalse(leave.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, StubServer.table("messages").length());
    }

    // D4
    @Test
    public void inboxListsMyMessagesAndOpensAThread() throws Exception {
        JSONObject me = meAndOther(0)[0];
        myMessage(me);
        // Another user's message to another agent must not appear in my inbox.
        StubServer.table("messages").put(StubServer.obj("id", "2", "user_id", "someone", "partner_id", "2", "i_content", "别人的",
                "i_pic", "", "otime", "2024-01-03 08:00:00", "read", "1", "replies", new JSONArray()));
        final Activity inbox = start(intent(MsgActivity.class));
        final ListView list = (ListView) inbox.findViewById(R.id.msgactivity_listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王丽", ((TextView) row.findViewById(R.id.msglist_nametext)).getText().toString());
        assertEquals("宝宝夜里总醒怎么办", ((TextView) row.findViewById(R.id.msglist_content_text)).getText().toString());
        row.performClick();
        Intent thread = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MsgReturnlistActivity.class.getName(), thread.getComponent().getClassName());
        // The thread is opened by the message's id.
        assertEquals("1", thread.getStringExtra("ID_KEY"));
    }

    // D5
    @Test
    public void threadShowsQuestionPhotosAndRepliesWhoseFacesOpenTheirPages() throws Exception {
        JSONObject me = meAndOther(0)[0];
        JSONObject m = myMessage(me);
        final Activity thread = start(intent(MsgReturnlistActivity.class).putExtra("ID_KEY", "1"));
        final ListView replies = (ListView) thread.findViewById(R.id.msgreturn_top_return_listview);
        waitUntil(() -> replies.getAdapter() != null);
        // The thread header shows the asker, here the logged-in user.
        assertEquals("豆豆", text(thread, R.id.msgreturn_top_babynametext));
        assertEquals(1, ((ListView) thread.findViewById(R.id.msgreturn_top_photo_listview)).getAdapter().getCount());
        assertEquals(2, replies.getAdapter().getCount());
        // Opening the thread marks the stored message as read.
        assertEquals("1", m.getString("read"));

        View agent = replies.getAdapter().getView(0, null, replies);
        assertEquals("王丽", ((TextView) agent.findViewById(R.id.replylist_item_babyname_text)).getText().toString());
        // A face in a reply opens the agent's micro-site for the agent's reply, and the user's
        // baby home page for the user's own reply.
        agent.findViewById(R.id.replylist_item_babyface_image).performClick();
        Intent site = shadowOf(thread).getNextStartedActivity();
        assertEquals(WeiZhanActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("1", site.getStringExtra("ID_KEY"));
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.replylist_item_babyface_image).performClick();
        Intent baby = shadowOf(thread).getNextStartedActivity();
        assertEquals(BabyHomePagerActivity.class.getName(), baby.getComponent().getClassName());
        assertEquals(me.getString("id"), baby.getStringExtra("ID_KEY"));
    }

    // D6
    @Test
    public void replyWithACameraPhotoShowsInTheThread() throws Exception {
        JSONObject m = myMessage(meAndOther(0)[0]);
        final Activity thread = start(intent(MsgReturnlistActivity.class).putExtra("ID_KEY", "1"));
        final ListView replies = (ListView) thread.findViewById(R.id.msgreturn_top_return_listview);
        waitUntil(() -> replies.getAdapter() != null);
        thread.findViewById(R.id.msgreturn_top_return_text).performClick();
        // peek keeps the intent, which follow then consumes, so it can later be handed back with
        // the reply screen's result.
        Intent toReply = shadowOf(thread).peekNextStartedActivity();
        final Activity reply = follow(thread);

        addPhoto(reply, "拍照");
        Intent camera = shadowOf(reply).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is expected to write to the EXTRA_OUTPUT file it was given, so the PNG is
        // written there and the result carries no data.
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) reply.findViewById(R.id.addreturn_context_edittext)).setText("今晚试试");
        reply.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The new reply is the third, after the two seeded ones.
        JSONObject sent = m.getJSONArray("replies").getJSONObject(2);
        assertEquals("今晚试试", sent.getString("i_content"));
        assertTrue(sent.getString("i_pic").matches("/upload/[^|]+"));

        // Handing the reply screen's result back to the thread makes it reload, now with three
        // replies.
        shadowOf(thread).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        waitUntil(() -> replies.getAdapter().getCount() == 3);
    }

    // D7
    @Test
    public void teachersPageFollowAndOpenTheirSites() throws Exception {
        account("13800000001", "pw", "豆豆", "2015-01-02");
        login("13800000001", "pw");
        // With the stub's own teachers the list holds 21: 20 on the first page and one more after
        // loading.
        for (int i = 0; i < 19; i++) {
            StubServer.table("partners").put(StubServer.obj("id", String.valueOf(100 + i), "sort", "1", "name", "老师" + i, "face", "/img/face.png"));
        }
        final Activity list = start(intent(YuYingShiActivity.class));
        final ListView lv = (ListView) list.findViewById(R.id.insure_list_listview);
        waitUntil(() -> rows(lv).getCount() == 20);
        // The first row is partner 4, as the follow count and the ID_KEY below show.
        assertEquals("张敏", ((TextView) rows(lv).getView(0, null, lv).findViewById(R.id.commissioner_item_name_text)).getText().toString());
        ListHelp.loadMore(lv);
        waitUntil(() -> rows(lv).getCount() == 21);

        View row = rows(lv).getView(0, null, lv);
        row.findViewById(R.id.tv_guanzhu).performClick();
        waitForToast("关注成功！");
        assertEquals(1, count("partner_follows", "partner_id", "4"));
        row.performClick();
        assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("ID_KEY"));
    }

    // D8
    @Test
    public void agentsOfTheCityPageFollowGiveCodesFilterAndShop() throws Exception {
        account("13800000001", "pw", "豆豆", "2015-01-02");
        login("13800000001", "pw");
        // The saved GPS city decides which city's agents are listed.
        SharedPrefrencesTool.putString(RuntimeEnvironment.getApplication(), "GPS_CITY_KEY", "大连市");
        for (int i = 0; i < 19; i++) {
            StubServer.table("partners").put(StubServer.obj("id", String.valueOf(100 + i), "sort", "2", "city", "大连", "name", "代理" + i, "face", "/img/face.png"));
        }
        final Activity agents = start(intent(CommissionerListActivity.class));
        waitUntil(() -> agents.findViewById(R.id.insure_list_listview) != null && ((ListView) agents.findViewById(R.id.insure_list_listview)).getAdapter() != null);
        final ListView lv = (ListView) agents.findViewById(R.id.insure_list_listview);
        assertEquals(20, rows(lv).getCount());
        ListHelp.loadMore(lv);
        waitUntil(() -> rows(lv).getCount() == 21); // agent 3 is in Beijing

        // Row 1 is partner 2. Its follow button writes a partner_follows row, and its invite-code
        // link writes a code_requests row.
        View row = rows(lv).getView(1, null, lv);
        row.findViewById(R.id.tv_guanzhu).performClick();
        waitUntil(() -> count("partner_follows", "partner_id", "2") == 1);
        row.findViewById(R.id.linear_yqm).performClick();
        waitForToast("索要成功，该代理人会及时与您取得联系！");
        assertEquals(1, count("code_requests", "agent_id", "2"));

        // Each filter label opens a popup list. Choosing item 1 must put its text on the label and
        // close the popup.
        for (int id : new int[]{R.id.insurelist_insure_text, R.id.insurelist_company_text}) {
            agents.findViewById(id).performClick();
            PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) pw.getContentView().findViewById(R.id.pupitem_listview);
            String picked = (String) items.getAdapter().getItem(1);
            items.getAdapter().getView(1, null, items).performClick();
            assertEquals(picked, text(agents, id));
            assertFalse(pw.isShowing());
        }

        agents.findViewById(R.id.btn_taobao).performClick();
        // The shop button fails in this setup, and only the toast's leading text is checked.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("失败"));
    }

    /** A clock whose sleep off the main thread really waits: the paused clock returns at once, so a loop of sleeps never rests. */
    @Implements(SystemClock.class)
    public static class WaitingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // On the main thread the paused clock keeps advancing scheduled work. Any other
            // thread, such as the banner's, sleeps for real, so its loop is paced.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // The interrupt stays set on the thread instead of being swallowed.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // D9 (the banner turns every 3 s on a thread of its own)
    @Test
    @Config(shadows = WaitingClock.class)
    public void companyPageTurnsItsBannerAndSwitchesTabs() throws Exception {
        ActivityController<ComHomePageActivity> c = Robolectric.buildActivity(ComHomePageActivity.class).setup();
        try {
            ComHomePageActivity home = c.get();
            final ViewPager pager = (ViewPager) home.findViewById(R.id.comhome_ad_viewpager);
            final int first = pager.getCurrentItem();
            // The banner turns on its own thread, so the current item is polled until it moves
            // past the first.
            waitUntil(() -> pager.getCurrentItem() > first);
            // Four dots mark the pages, so the current item modulo 4 picks the enabled dot: item 5
            // selects dot 1.
            assertTrue(((ViewGroup) home.findViewById(R.id.comhome_points_layout)).getChildAt(pager.getCurrentItem() % 4).isEnabled());
            home.findViewById(R.id.comhome_interaction_text).performClick();
            // The interaction tab hides the product section and shows the interaction section.
            assertEquals(View.GONE, home.findViewById(R.id.comhome_product_layout).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.comhome_interaction_layout).getVisibility());
        } finally {
            // Destroyed in finally so the activity is torn down even when an assertion fails.
            c.destroy();
        }
    }

    /**
     * The connection-failure toast text used by the fault tests.
     */
    static final String NO_CONNECTION = "连接失败，请稍后再试！";

    /** Picks a photo from the gallery in a message or reply screen. */
    static void galleryPhoto(Activity a) {
        addPhoto(a, "从相册中获取");
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void babyHomeAsksForEachPageOnceAndSaysWhenItCannot() throws Exception {
        final JSONObject[] u = meAndOther(21);
        final BabyHomePagerActivity page = (BabyHomePagerActivity) start(intent(BabyHomePagerActivity.class).putExtra("ID_KEY", u[1].getString("id")));
        waitUntil(() -> page.findViewById(R.id.babyhome_listview) != null);
        final ListView list = (ListView) page.findViewById(R.id.babyhome_listview);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a layout pass
        View scroll = page.findViewById(R.id.babyhome_scrollview);
        // The next page's request gets no reply, so reaching the bottom shows the connection
        // failure.
        StubServer.faults.put("/service.asmx/GoBabyHomeByUid", "");
        scroll.scrollTo(0, 100000);
        waitForToast(NO_CONNECTION);
        StubServer.faults.clear();
        // the bottom is reached twice before page 2 arrives: it is asked for once
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // Polls for at least 21 rows, then settles and checks for exactly 21; fetching page 2 a
        // second time would add its post again and give 22.
        waitUntil(() -> list.getAdapter().getCount() >= 21);
        settle();
        assertEquals(21, list.getAdapter().getCount());
    }

    @Test
    public void microSiteWithMorePhotosThanSlotsShowsEight() throws Exception {
        // One photo plus eight more makes nine, one more than the eight slots.
        StringBuilder photos = new StringBuilder("/img/pic1.png");
        for (int i = 0; i < 8; i++) {
            photos.append("|/img/pic2.png");
        }
        // The agent's stored row is changed before the site loads; its photo paths are joined by
        // |.
        StubServer.find("partners", "id", "1").put("photos", photos.toString());
        WeiZhanActivity w = weiZhan();
        assertEquals(View.VISIBLE, w.findViewById(R.id.weizhan_show_8_imageview).getVisibility());
    }

    @Test
    public void aMessageWhoseUploadOrPostFailsSaysSoAndARetrySendsThePhotoOnce() throws Exception {
        WeiZhanActivity w = weiZhan();
        arc(w, "liuyan");
        final Activity leave = follow(w);
        galleryPhoto(leave);
        ((EditText) leave.findViewById(R.id.addreturn_context_edittext)).setText("你好");
        for (String fault : new String[]{"", "存储已满"}) { // no reply; a reply without the paths
            StubServer.faults.put("/AppCode/Common_Up", fault);
            // Each upload fault must leave the message unsent, close the loading dialog and show
            // the upload failure. The toast is reset so the next round waits for a fresh one.
            leave.findViewById(R.id.addreturn_publish_text).performClick();
            waitForToast("图片上传失败");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ShadowToast.reset();
        }
        StubServer.faults.clear();
        StubServer.faults.put("/service.asmx/LeaveMessageToPartner", "");
        // With uploads working but the post unanswered, the post fails and no message is stored.
        leave.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast(NO_CONNECTION);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, StubServer.table("messages").length());
        StubServer.faults.clear();
        leave.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(leave::isFinishing);
        // After the failed rounds the stored picture is still a single uploaded path, so the photo
        // was sent once.
        assertTrue(StubServer.table("messages").getJSONObject(0).getString("i_pic").matches("/upload/[^/|]+"));
        ninthCellShowsAfterADelete(leave);
    }

    /** With nine photos the tenth cell is hidden; one deleted, that cell recycled for the ninth shows. */
    static void ninthCellShowsAfterADelete(Activity a) {
        for (int i = 0; i < 8; i++) { // the one picked before and eight more
            galleryPhoto(a);
        }
        GridView grid = (GridView) a.findViewById(R.id.addreturn_image_gridview);
        // Nine photos fill the grid, so position 9, the add tile, is hidden.
        View cell = grid.getAdapter().getView(9, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.images_image).getVisibility());
        // Tapping a photo asks to delete it, and confirming removes the first photo.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.images_image).performClick();
        ListHelp.confirm(R.id.alert_dialog_pos);
        // The hidden cell is passed back as the convertView for position 8, so the adapter must
        // reset its visibility when reusing it.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(8, cell, grid).findViewById(R.id.images_image).getVisibility());
    }

    @Test
    public void aThreadOrReplyThatFailsSaysSoAndARetrySendsThePhotoOnce() throws Exception {
        JSONObject m = myMessage(meAndOther(0)[0]);
        StubServer.faults.put("/service.asmx/ShowAskDetails", "");
        Activity failed = start(intent(MsgReturnlistActivity.class).putExtra("ID_KEY", "1"));
        waitForToast(NO_CONNECTION);
        // Even when the thread fails to load, its reply button still opens the reply screen.
        failed.findViewById(R.id.msgreturn_top_return_text).performClick();
        assertTrue(follow(failed) instanceof ReplyPartnerActivity);
        StubServer.faults.clear();
        final Activity thread = start(intent(MsgReturnlistActivity.class).putExtra("ID_KEY", "1"));
        final ListView replies = (ListView) thread.findViewById(R.id.msgreturn_top_return_listview);
        waitUntil(() -> replies.getAdapter() != null);
        thread.findViewById(R.id.msgreturn_top_return_text).performClick();
        final Activity reply = follow(thread);
        galleryPhoto(reply);
        ((EditText) reply.findViewById(R.id.addreturn_context_edittext)).setText("今晚试试");
        // Two upload faults follow: first no reply, then a reply without paths.
        StubServer.faults.put("/AppCode/Common_Up", "");
        reply.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("图片上传失败");
        StubServer.faults.put("/AppCode/Common_Up", "存储已满");
        ShadowToast.reset();
        reply.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("图片上传失败");
        StubServer.faults.clear();
        // A reply fault with text shows that text as the toast and adds no reply, so the thread
        // still holds its two.
        StubServer.faults.put("/service.asmx/ReplyMessageToPartner", "稍后再回");
        reply.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("稍后再回");
        assertEquals(2, m.getJSONArray("replies").length());
        StubServer.faults.clear();
        reply.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(reply::isFinishing);
        // The successful reply is stored third, with a single uploaded path.
        assertTrue(m.getJSONArray("replies").getJSONObject(2).getString("i_pic").matches("/upload/[^/|]+"));
        ninthCellShowsAfterADelete(reply);
    }
}
