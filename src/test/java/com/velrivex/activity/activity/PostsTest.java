/*
 * Drives the community screens under Robolectric against StubServer: circle post lists, a post's
 * reply thread, a course comment's reply thread, and the write screens for posts and replies. Each
 * test seeds StubServer tables first, since the screens load from them when started. Tests log in
 * when needed, start a screen, and wait for its lists to reach an expected row count before
 * asserting. Write screens are opened through a click and followed, then filled and published.
 * Their result is handed back by hand, so the opener reloads. StubServer.faults entries make
 * chosen service paths fail, and must be removed or cleared before the next call should succeed.
 */
package com.velrivex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.CirclesTest;
import com.velrivex.activity.ListHelp;
import com.velrivex.activity.R;
import com.velrivex.activity.info.Topic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 6: a circle's posts, a post's replies, a course comment's replies, and writing each. */
public class PostsTest extends AppTest {

    /** A post by the user in the circle, as the user made it at that minute. */
    static JSONObject post(JSONObject user, String content, String pic, int minute) throws Exception {
        // Ids come from StubServer's "blog" counter and all fields are strings, as the screens
        // read them. The minute is zero-padded, so 5 gives "2015-05-01 10:05:00" and later minutes
        // sort later. Only 0 to 59 give a real clock time; these tests use at most 40. Posts start
        // unpinned with no likes.
        JSONObject b = StubServer.obj("id", String.valueOf(StubServer.next("blog")), "user_id", user.getString("id"), "sort_id", "1",
                "i_content", content, "i_pic", pic, "otime", String.format("2015-05-01 10:%02d:00", minute),
                "zan_users", new JSONArray(), "is_top", "0");
        // The row itself is stored and returned, so callers can change the stored post (as the
        // pinning test does) or read what the stub records in it later.
        StubServer.table("blogs").put(b);
        return b;
    }

    /** n replies by the user in table, under field = id. */
    static void replies(String table, String field, String id, JSONObject user, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each reply has an empty uid and text ending in its index, dated the day after the
            // seeded posts with minute i. Index 0 is therefore the oldest, which the tests expect
            // as the first row.
            StubServer.table(table).put(StubServer.obj("id", String.valueOf(StubServer.next(table)), field, id,
                    "user_id", user.getString("id"), "uid", "", "i_content", "回复" + i, "i_pic", "",
                    "otime", String.format("2015-05-02 10:%02d:00", i)));
        }
    }

    static Activity circle() {
        // ID_KEY "1" matches the sort_id that post() gives every seeded post.
        return start(new Intent(RuntimeEnvironment.getApplication(), CommunityListIntrActivity.class).putExtra("ID_KEY", "1"));
    }

    /** Logs in as the second account and opens the circle's only post. */
    static Activity openPost() throws Exception {
        // Tests that open a post check likes and replies against the second account's id, so that
        // account logs in first.
        login("13800000002", "pw2");
        Activity list = circle();
        // Callers must have stored exactly one post in the circle, or this wait never holds.
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 1);
        row(list, R.id.CommunityList_gridView, 0).performClick();
        return follow(list);
    }

    /** The rows of the list with this id, once the screen has built it. */
    static int rows(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // Returns -1 while the list or its adapter is missing, so waiting for 0 means a loaded but
        // empty list, not a screen still being built.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static View row(Activity a, int id, int i) {
        ListView list = (ListView) a.findViewById(id);
        // The adapter builds a new view with no recycled one, so this is not the view on screen;
        // assertions and clicks act on that new view.
        return list.getAdapter().getView(i, null, list);
    }

    static void scrollToBottom(Activity a, int id) {
        // Pending main-thread work runs first, so the scroll uses the content's current height;
        // the second idle runs whatever the scroll sets off.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView s = (ScrollView) a.findViewById(id);
        s.scrollTo(0, s.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then starts the screen that it opened for a result. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return follow(from);
    }

    /** Types and publishes on a write screen, then hands its result back to the screen that opened it. */
    static void publish(Activity from, Activity write, String content) throws Exception {
        ((EditText) write.findViewById(R.id.addreturn_context_edittext)).setText(content);
        write.findViewById(R.id.addreturn_publish_text).performClick();
        // Publishing finishes the write screen only after the server call, so the wait is needed
        // before its result can be read.
        waitUntil(write::isFinishing);
        ShadowActivity w = shadowOf(write);
        assertEquals(2, w.getResultCode());
        assertTrue(w.getResultIntent().getBooleanExtra("ISLOAD_KEY", false));
        // Robolectric does not pass a finished screen's result back on its own; this delivers it
        // to the opener with the intent it was started with.
        shadowOf(from).receiveResult(write.getIntent(), w.getResultCode(), w.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void circleShowsItsHeaderPinnedTopicAndPostsAndTheNextPageAtTheBottom() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        for (int i = 0; i < 21; i++) {
            // 21 posts with minutes 0 to 20; only the newest, post 20, carries a picture.
            post(a, "帖子" + i, i == 20 ? "/img/1_pic1.png" : "", i);
        }
        // A 22nd post is pinned by editing its stored row. The grid then reaches 21 rows over two
        // pages, so the pinned post shows only in the top list.
        StubServer.put(post(a, "圈规", "", 30), "is_top", "1");
        Activity list = circle();
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 20);
        assertEquals("新手妈妈", text(list.getWindow().getDecorView(), R.id.community_class_item_name));
        assertEquals(1, rows(list, R.id.CommunityList_top_listView));
        assertEquals("圈规", text(row(list, R.id.CommunityList_top_listView, 0), R.id.top_topics_title_text));
        View newest = row(list, R.id.CommunityList_gridView, 0);
        // endsWith leaves room for any text the row puts before the post's content.
        assertTrue(text(newest, R.id.topics_title_text).endsWith("帖子20"));
        assertEquals("豆豆", text(newest, R.id.topics_item_babyname_txt));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.topics_item_photo1).getVisibility());

        scrollToBottom(list, R.id.CommunityList_scrollview);
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 21);
        // Loading the second page must not add the pinned post to the top list again.
        assertEquals(1, rows(list, R.id.CommunityList_top_listView));
    }

    @Test
    public void newPostIsUploadedWithItsPhotoAndTheCircleReloadsWithIt() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity list = circle();
        // Waiting for 0 rows, not for the -1 of an unbuilt list, ensures the first load is done
        // before publishing.
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 0);
        Activity write = open(list, R.id.CommunityList_add_text);
        assertTrue(write instanceof AddBlogActivity);
        CirclesTest.addPhoto(write, true);
        publish(list, write, "今天带宝宝去公园 & 晒太阳");
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 1);
        assertTrue(text(row(list, R.id.CommunityList_gridView, 0), R.id.topics_title_text).endsWith("今天带宝宝去公园 & 晒太阳"));
        JSONObject b = StubServer.table("blogs").getJSONObject(0);
        assertEquals(u.getString("id"), b.getString("user_id"));
        // One upload path with no "|" in it means the post carries exactly the one photo added.
        assertTrue(b.getString("i_pic").matches("/upload/[^|]+"));
    }

    @Test
    public void postDetailShowsItsRepliesPageByPageTakesALikeAndOpensTheAuthor() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        JSONObject p = post(a, "宝宝长牙了", "/img/1_pic1.png", 0);
        // 21 replies: the first page shows 20, and the scroll below brings the 21st.
        replies("blog_replies", "blog_id", p.getString("id"), b, 21);
        Activity detail = openPost();
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 20);
        View root = detail.getWindow().getDecorView();
        assertEquals("宝宝长牙了", text(root, R.id.replylist_item_top_babycontent_text));
        assertEquals("豆豆", text(root, R.id.replylist_item_top_babynametext));
        // The count shows all 21 replies, not the 20 on the first page.
        assertEquals("21", text(root, R.id.tv_num));
        assertEquals(View.VISIBLE, root.findViewById(R.id.replylist_item_top_photo1).getVisibility());
        assertEquals("回复0", text(row(detail, R.id.replylist_listview, 0), R.id.replylist_item_content_text));
        scrollToBottom(detail, R.id.replylist_scrollview);
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 21);

        detail.findViewById(R.id.replylist_zan_layout).performClick();
        waitForToast("谢谢支持！");
        // p is the very object stored in the blogs table, so a like recorded there shows up in p.
        assertEquals(b.getString("id"), p.getJSONArray("zan_users").getString(0));
        detail.findViewById(R.id.replylist_zan_layout).performClick();
        // Read at once, with no wait, after the second tap.
        assertEquals("不可以重复点赞！", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.replylist_item_top_babyface_image).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(BabyHomePagerActivity.class.getName(), author.getComponent().getClassName());
        // The author's home opens with the post author's id, not the viewer's.
        assertEquals(a.getString("id"), author.getStringExtra("ID_KEY"));
    }

    @Test
    public void replyNeedsTextOrAPhotoThenTheDetailReloadsWithIt() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        JSONObject p = post(a, "宝宝长牙了", "", 0);
        // The one seeded reply is by the post's author, so the new reply comes second.
        replies("blog_replies", "blog_id", p.getString("id"), a, 1);
        Activity detail = openPost();
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 1);
        Activity write = open(detail, R.id.replylist_reply_layout);
        assertTrue(write instanceof AddReturnActivity);

        // Neither text nor photo has been added yet, so the empty-reply toast must show and the
        // screen must stay open.
        write.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("回复内容不能为空");
        assertFalse(write.isFinishing());

        CirclesTest.addPhoto(write, false);
        publish(detail, write, "我家也是八个月长的");
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 2);
        View mine = row(detail, R.id.replylist_listview, 1);
        assertEquals("我家也是八个月长的", text(mine, R.id.replylist_item_content_text));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.replylist_item_photo1_image).getVisibility());
        // Index 1, because index 0 is the seeded reply. Its uid must be the post's author.
        JSONObject r = StubServer.table("blog_replies").getJSONObject(1);
        assertEquals(b.getString("id"), r.getString("user_id"));
        assertEquals(a.getString("id"), r.getString("uid"));
    }

    /** The course comment as InteractionListAdapter hands it to ReplyListActivity. */
    static Activity thread(JSONObject author) throws Exception {
        // The stored comment has the same id, part and content as the Topic below, so replies
        // under comment_id "1" and likes on id "1" match what the screen shows.
        StubServer.table("course_comments").put(StubServer.obj("id", "1", "part_id", "3", "user_id", author.getString("id"),
                "i_content", "这节课宝宝很喜欢", "i_pic", "", "otime", "2015-05-01 10:00:00", "zan_users", new JSONArray()));
        Topic t = new Topic();
        t.setId("1");
        t.setI_class_part("3");
        t.setI_content("这节课宝宝很喜欢");
        t.setBaby_name(author.getString("name"));
        t.setI_user_id(author.getString("id"));
        t.setI_user_face("http://api.example/img/face.png");
        t.setI_pic1("");
        t.setI_pic2("");
        t.setI_pic3("");
        // Empty pictures with all three views GONE give a comment without photos.
        t.setI_pic1v(View.GONE);
        t.setI_pic2v(View.GONE);
        t.setI_pic3v(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CLASS_KEY", t);
        // ReplyListActivity gets the Topic as a serialized extra under CLASS_KEY.
        return start(new Intent(RuntimeEnvironment.getApplication(), ReplyListActivity.class).putExtras(bundle));
    }

    @Test
    public void courseCommentThreadShowsItsRepliesPageByPageAndTakesALike() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        replies("course_comment_replies", "comment_id", "1", b, 21);
        // Login comes before the thread opens, so the like below is recorded for the second
        // account.
        login("13800000002", "pw2");
        Activity thread = thread(a);
        waitUntil(() -> rows(thread, R.id.replylist_listview) == 20);
        assertEquals("这节课宝宝很喜欢", text(thread.getWindow().getDecorView(), R.id.replylist_item_top_babycontent_text));
        assertEquals("米粒", text(row(thread, R.id.replylist_listview, 0), R.id.replylist_item_babyname_text));
        scrollToBottom(thread, R.id.replylist_scrollview);
        waitUntil(() -> rows(thread, R.id.replylist_listview) == 21);

        thread.findViewById(R.id.replylist_zan_layout).performClick();
        waitForToast("谢谢支持！");
        // The like is read back from the stored comment row through StubServer.find.
        assertEquals(b.getString("id"), StubServer.find("course_comments", "id", "1").getJSONArray("zan_users").getString(0));
    }

    @Test
    public void replyToACourseCommentReloadsTheThreadWithIt() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        login("13800000002", "pw2");
        Activity thread = thread(a);
        // The thread starts empty, so the published reply is row 0 in the list and in the table.
        waitUntil(() -> rows(thread, R.id.replylist_listview) == 0);
        Activity write = open(thread, R.id.replylist_reply_layout);
        assertTrue(write instanceof AddCourseReturnActivity);
        publish(thread, write, "谢谢分享");
        waitUntil(() -> rows(thread, R.id.replylist_listview) == 1);
        assertEquals("谢谢分享", text(row(thread, R.id.replylist_listview, 0), R.id.replylist_item_content_text));
        JSONObject r = StubServer.table("course_comment_replies").getJSONObject(0);
        assertEquals(b.getString("id"), r.getString("user_id"));
        // The reply's uid is the comment author's id, taken from the Topic the thread was opened
        // with.
        assertEquals(a.getString("id"), r.getString("uid"));
    }

    @Test
    public void loggedOutUsersArePointedToLoginToPostLikeOrReply() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        post(a, "宝宝长牙了", "", 0);
        Activity list = circle();
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 1);
        list.findViewById(R.id.CommunityList_add_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        row(list, R.id.CommunityList_gridView, 0).performClick();
        Activity detail = follow(list);
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 0);
        for (int id : new int[]{R.id.replylist_zan_layout, R.id.replylist_reply_layout}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // The tapped like must not reach the server while logged out.
        assertEquals(0, StubServer.table("blogs").getJSONObject(0).getJSONArray("zan_users").length());
    }

    @Test
    public void topicListStartsAndItsBackButtonCloses() {
        // setup() runs the full create, start and resume sequence before the back tap.
        CommunityListActivity topics = Robolectric.buildActivity(CommunityListActivity.class).setup().get();
        topics.findViewById(R.id.communitylist_back_image).performClick();
        assertTrue(topics.isFinishing());
    }

    /** Scrolls to the bottom twice before the next page can come, then once more: pages 2 and 3 of 41 rows come once each. */
    void nextPagesOnce(Activity a, int scroll, int list) throws Exception {
        // Three scrolls follow with no idling in between. The second trip to the bottom comes
        // before page 2 can arrive, so the screen must not ask for page 2 twice.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView s = (ScrollView) a.findViewById(scroll);
        s.scrollTo(0, s.getChildAt(0).getHeight());
        s.scrollTo(0, 0);
        s.scrollTo(0, s.getChildAt(0).getHeight());
        waitUntil(() -> rows(a, list) >= 40);
        settle();
        // Exactly 40 after settling: a repeated page 2 would give 60 rows.
        assertEquals(40, rows(a, list));
        s.scrollTo(0, 0);
        scrollToBottom(a, scroll);
        // Page 3 holds the one row left, 41 = 20 + 20 + 1.
        waitUntil(() -> rows(a, list) == 41);
    }

    @Test
    public void circleClosesItsDialogWhenItsFirstPageFailsAndShowsEachPageOnce() throws Exception {
        // With an empty fault entry the screen shows its generic connection toast. With a text
        // entry, as below, it shows that text.
        StubServer.faults.put("/service.asmx/Show_Blog_list", "");
        Activity failed = circle();
        CirclesTest.toastThenNoDialog("连接失败，请稍后再试！");
        // The back button still closes the screen after the first page has failed.
        failed.findViewById(R.id.CommunityList_back_image).performClick();
        assertTrue(failed.isFinishing());
        StubServer.faults.put("/service.asmx/Show_Blog_list", "圈子不存在");
        circle();
        CirclesTest.toastThenNoDialog("圈子不存在");
        StubServer.faults.remove("/service.asmx/Show_Blog_list");

        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        for (int i = 0; i < 41; i++) {
            // Post 40 is the newest and its content starts with an image tag for an icon that does
            // not exist. It must still show as row 0.
            post(a, (i == 40 ? "<img src='no_such_icon'/>" : "") + "帖子" + i, "", i);
        }
        Activity list = circle();
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 20);
        assertTrue(text(row(list, R.id.CommunityList_gridView, 0), R.id.topics_title_text).endsWith("帖子40"));
        nextPagesOnce(list, R.id.CommunityList_scrollview, R.id.CommunityList_gridView);
    }

    @Test
    public void postDetailAndCourseThreadCloseTheirDialogOnARefusalAndShowEachPageOfRepliesOnce() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        JSONObject p = post(a, "宝宝长牙了", "", 0);
        StubServer.faults.put("/service.asmx/Get_List_Blog_Replay", "帖子已删除");
        Activity refusedPost = openPost();
        CirclesTest.toastThenNoDialog("帖子已删除");
        // openPost logs in and waits for its one row before the refusal, so the refused screen is
        // the post detail.
        refusedPost.findViewById(R.id.replylist_back_image).performClick(); // the screen is built all the same
        assertTrue(refusedPost.isFinishing());
        StubServer.faults.put("/service.asmx/Get_CourseCommentReply", "评论已删除");
        Activity refusedThread = thread(a);
        CirclesTest.toastThenNoDialog("评论已删除");
        refusedThread.findViewById(R.id.replylist_back_image).performClick();
        assertTrue(refusedThread.isFinishing());
        // All faults are cleared together before the paging checks, which need every call to
        // succeed.
        StubServer.faults.clear();
        replies("blog_replies", "blog_id", p.getString("id"), b, 41);
        Activity detail = openPost();
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 20);
        nextPagesOnce(detail, R.id.replylist_scrollview, R.id.replylist_listview);

        replies("course_comment_replies", "comment_id", "1", b, 41);
        Activity thread = thread(a);
        waitUntil(() -> rows(thread, R.id.replylist_listview) == 20);
        nextPagesOnce(thread, R.id.replylist_scrollview, R.id.replylist_listview);
    }

    /** The most photos hide the "+"; deleting one shows it again, also in the recycled cell that was hidden. */
    static void plusShowsAgainAfterADelete(Activity write, int most) throws Exception {
        for (int i = 0; i < most; i++) {
            CirclesTest.addPhoto(write, true);
        }
        GridView grid = (GridView) write.findViewById(R.id.addreturn_image_gridview);
        // Position most, one past the last photo, holds the "+" cell, which is hidden once the
        // most photos are in.
        View cell = grid.getAdapter().getView(most, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.images_image).getVisibility());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.images_image).performClick();
        ListHelp.confirm(R.id.alert_dialog_pos);
        // The hidden cell is passed back as the recycled view for position most - 1, now the "+"
        // after the delete. It must come out visible again.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(most - 1, cell, grid).findViewById(R.id.images_image).getVisibility());
    }

    @Test
    public void aPostOrReplyThatFailsClosesTheDialogAndIsSentAgainWithItsOwnPhotosOnly() throws Exception {
        JSONObject a = account("13800000001", "pw1", "豆豆", "2015-01-02");
        JSONObject b = account("13800000002", "pw2", "米粒", "2015-03-04");
        JSONObject p = post(a, "宝宝长牙了", "", 0);
        replies("blog_replies", "blog_id", p.getString("id"), b, 1);
        Activity detail = openPost();
        waitUntil(() -> rows(detail, R.id.replylist_listview) == 1);
        Activity write = open(detail, R.id.replylist_reply_layout);
        ((EditText) write.findViewById(R.id.addreturn_context_edittext)).setText("我家也是");
        // The upload path fails first, then the reply call fails twice. The same write screen is
        // used each time, with its text kept.
        StubServer.faults.put("/AppCode/Common_Up", "");
        write.findViewById(R.id.addreturn_publish_text).performClick();
        CirclesTest.toastThenNoDialog("图片上传失败");
        StubServer.faults.remove("/AppCode/Common_Up");
        CirclesTest.addPhoto(write, true);
        StubServer.faults.put("/service.asmx/Replay_Blog", "");
        write.findViewById(R.id.addreturn_publish_text).performClick();
        CirclesTest.toastThenNoDialog("连接失败，请稍后再试！");
        StubServer.faults.put("/service.asmx/Replay_Blog", "回复太频繁");
        write.findViewById(R.id.addreturn_publish_text).performClick();
        CirclesTest.toastThenNoDialog("回复太频繁");
        StubServer.faults.remove("/service.asmx/Replay_Blog");
        publish(detail, write, "我家也是");
        JSONObject r = StubServer.table("blog_replies").getJSONObject(1);
        // The seeded reply is by the second account, which is also the one replying now.
        assertEquals(a.getString("id"), r.getString("uid")); // to the post's author, not to the last replier
        // Splitting keeps trailing empty parts, so one "/upload/x.png" path gives 2 parts. The
        // photo added once is sent once, however many tries failed.
        assertEquals(2, r.getString("i_pic").split("/upload/", -1).length);
        // A fresh reply screen takes up to 9 photos.
        plusShowsAgainAfterADelete(open(detail, R.id.replylist_reply_layout), 9);

        Activity list = circle();
        waitUntil(() -> rows(list, R.id.CommunityList_gridView) == 1);
        // The second account is still logged in from openPost, so the add button opens the write
        // screen, not the login screen.
        Activity blog = open(list, R.id.CommunityList_add_text);
        ((EditText) blog.findViewById(R.id.addreturn_context_edittext)).setText("晒太阳");
        StubServer.faults.put("/AppCode/Common_Up", "");
        blog.findViewById(R.id.addreturn_publish_text).performClick();
        CirclesTest.toastThenNoDialog("图片上传失败");
        StubServer.faults.remove("/AppCode/Common_Up");
        StubServer.faults.put("/service.asmx/Add_Blog", "");
        blog.findViewById(R.id.addreturn_publish_text).performClick();
        CirclesTest.toastThenNoDialog("连接失败，请稍后再试！");
        StubServer.faults.remove("/service.asmx/Add_Blog");

        // A new post takes up to 3 photos. After the delete 2 remain, and they go out with the
        // publish below.
        plusShowsAgainAfterADelete(blog, 3);

        // Only the circle's reload fails here, so the publish itself goes through and its result
        // still reaches the list.
        StubServer.faults.put("/service.asmx/Show_Blog_list", ""); // the post is stored, the reload after it fails
        publish(list, blog, "晒太阳");
        CirclesTest.toastThenNoDialog("连接失败，请稍后再试！");
        // Both lists are laid out after the failed reload.
        CirclesTest.layOut(list.findViewById(R.id.CommunityList_gridView));
        CirclesTest.layOut(list.findViewById(R.id.CommunityList_top_listView));
    }
}
