/*
 * Robolectric tests that drive the app's course-related screens against a stub HTTP server. They
 * cover month-age course lists on the home page, course detail with sharing and playback, the
 * course comment list and its write screens, product detail, the shop list and the agent list.
 * Each test seeds rows through StubServer and the AppTest helpers, builds or starts an activity,
 * waits for its background loads with waitUntil or waitForToast, and then checks views, started
 * intents and stored rows. Entries put in StubServer.faults make chosen service paths fail, and a
 * fault stays in force until removed or cleared, so the order of puts and clears in a test decides
 * which request fails.
 */
package com.velrivex.activity.activity;

import static com.velrivex.activity.ListHelp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.InviteCodeActivity;
import com.velrivex.activity.ListHelp;
import com.velrivex.activity.R;
import com.velrivex.activity.db.SharedPrefrencesTool;
import com.velrivex.activity.fragment.MonitorFragment;
import com.velrivex.activity.info.Topic;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.StubServer;

/** Month-age courses, a course's detail, video and comments, products and the shop (issue 8). */
public class CourseTest extends AppTest {

    /** A birthday that makes the baby 5 months old today. */
    public static String fiveMonthsAgo() {
        // Going back five months and then three more days keeps the birthday clear of the month
        // boundary, so the age stays at five whole months whatever day the test runs; for example,
        // the 10th of this month becomes the 7th of the month five months earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -5);
        c.add(Calendar.DAY_OF_MONTH, -3);
        // The pattern gives a zero-padded year-month-day string, the same shape as the literal
        // birthdays passed to account elsewhere in this class.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Reaches the course page through two fragment managers: the home activity holds the
     * MonitorFragment, and that fragment's child manager holds the fragment whose root view the
     * tests search; if either fragment is absent the chained calls throw NullPointerException.
     */
    static View courses(HomeActivity home) {
        MonitorFragment monitor = (MonitorFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_homepagerfragment);
        return monitor.getChildFragmentManager().findFragmentById(R.id.monitor_vcddvdfragment).getView();
    }

    /**
     * Builds the same explicit intent and extra keys that the course list sends to the detail
     * screen, so the tests can open detail directly; only the ID varies, picking an existing
     * course such as 8 or 1, or the missing course 99.
     */
    static Intent courseIntent(String id) {
        return new Intent().setClassName("com.velrivex.activity", CouresDescriptionActivity.class.getName())
                .putExtra("ID_KEY", id).putExtra("intr", "用手帕玩藏猫猫。").putExtra("path", "http://www.earlylearning.example/img/pic2.png")
                .putExtra("videoPath", "http://www.earlylearning.example/video/c1.mp4");
    }

    @Test
    public void guestSeesMonthCoursesWhoseRowsOpenLogin() throws Exception {
        // No account is logged in, so the course page loads the guest view with its per-week lists
        // instead of the single baby list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = courses(home);
        ListView week1 = (ListView) page.findViewById(R.id.video_listview1);
        // The lists fill asynchronously, so the test waits for week one's adapter to exist and
        // hold exactly one row before reading any text.
        waitUntil(() -> week1.getAdapter() != null && week1.getAdapter().getCount() == 1);
        assertEquals("未登录", text(page, R.id.tv_vcd_name));
        assertEquals("追视红球", text(row(week1, 0), R.id.videoitem_name_text));
        assertEquals("0条评论", text(row(week1, 0), R.id.videoitem_blog_num_text));
        assertEquals("抓握练习", text(row((ListView) page.findViewById(R.id.video_listview4), 0), R.id.videoitem_name_text));
        // As a guest, tapping a course row starts LoginActivity rather than the course detail
        // screen.
        row(week1, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        android.widget.Gallery months = (android.widget.Gallery) page.findViewById(R.id.list_yueling);
        // performItemClick needs a row view, so one is taken from the gallery's own adapter;
        // position 1 and id 1 select the second month entry.
        months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1); // 5 months
        // Week one may keep the same row count after the month changes, so the wait is on the
        // row's new title rather than on the count.
        waitUntil(() -> text(row((ListView) page.findViewById(R.id.video_listview1), 0), R.id.videoitem_name_text).equals("翻身游戏"));
        assertEquals(2, ((ListView) page.findViewById(R.id.video_listview2)).getAdapter().getCount());
    }

    @Test
    public void babyCourseWeeksOpenTheCourse() throws Exception {
        // The five-months birthday plus a login switches the page to the baby's own month and
        // week, shown in video_listview.
        account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = courses(home);
        ListView list = (ListView) page.findViewById(R.id.video_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2); // week 2 of 5 months
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_yes_login).getVisibility());
        assertEquals("豆豆", text(page, R.id.tv_vcd_name));
        assertEquals("/5月龄", text(page, R.id.tv_vcd_month));
        assertEquals("照镜子", text(row(list, 0), R.id.videoitem_name_text));
        // Choosing the third week tab reloads the list, which the wait below sees as one row with
        // the new course title.
        page.findViewById(R.id.rb_class3).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.videoitem_name_text).equals("藏猫猫"));
        row(list, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CouresDescriptionActivity.class.getName(), open.getComponent().getClassName());
        // The started intent carries the course id and image path that courseIntent mirrors.
        assertEquals("8", open.getStringExtra("ID_KEY"));
        assertEquals("http://www.earlylearning.example/img/pic2.png", open.getStringExtra("path"));

        // logging in again reloads week 2, and the week 2 tab is the one highlighted
        home.sendBroadcast(new Intent("com.everyday.teach.refresh"));
        // The refresh broadcast sent just above makes the page reload the current week, so the
        // list goes back to week two's two rows.
        waitUntil(() -> list.getAdapter().getCount() == 2 && text(row(list, 0), R.id.videoitem_name_text).equals("照镜子"));
        android.widget.RadioButton week2 = (android.widget.RadioButton) page.findViewById(R.id.rb_class2);
        assertTrue(week2.isChecked());
        assertEquals(android.graphics.Color.WHITE, week2.getCurrentTextColor());
        // Only the checked week tab turns white; the other week tabs keep the pink text color.
        assertEquals(android.graphics.Color.parseColor("#ff7aa2"), ((android.widget.TextView) page.findViewById(R.id.rb_class3)).getCurrentTextColor());
    }

    @Test
    public void courseDetailSharesWithTheMonthAgeAndAsksForActivation() throws Exception {
        account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        // A logged-in account that has not been activated through an invite code.
        Activity detail = start(courseIntent("8"));
        waitUntil(() -> detail.findViewById(R.id.video_name_text) != null);
        assertEquals("藏猫猫", text(detail.getWindow().getDecorView(), R.id.video_name_text));
        assertEquals("建立物体恒存的概念。", ((TextView) detail.findViewById(R.id.video_mubiao_text)).getText().toString());

        detail.findViewById(R.id.result_share_image).performClick();
        // The share title is built from the baby's name and month age around the course title, and
        // the URL carries the course id as part_id; both are read from the parameters recorded in
        // OnekeyShare.lastShown.
        assertEquals("豆豆宝宝5月龄早教【藏猫猫】", OnekeyShare.lastShown.get("title"));
        assertEquals("http://service.earlylearn.example/kcfx.aspx?part_id=8", OnekeyShare.lastShown.get("url"));

        // Without activation, play opens a dialog instead of the player, and its positive button
        // leads to the agent list screen.
        detail.findViewById(R.id.video_play_text).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该账未激活", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
        assertEquals(CommissionerListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activatedAccountPlaysTheVideoThatTheServerServes() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        // Entering an invite code on InviteCodeActivity activates the account before the detail
        // screen is opened.
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.et_yaoqingma)).setText("YQ880101");
        Button go = (Button) invite.findViewById(R.id.btn_invite_code);
        go.performClick();
        // The test takes the disabled button as the sign that the code request has been handled.
        waitUntil(() -> !go.isEnabled());

        Activity detail = start(courseIntent("8"));
        waitUntil(() -> detail.findViewById(R.id.video_play_text) != null);
        detail.findViewById(R.id.video_play_text).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // follow moves on to the activity the detail screen started, which must be the player.
        Activity movie = follow(detail);
        assertTrue(movie instanceof MoviePlayActivity);
        String path = movie.getIntent().getStringExtra("PATH_KEY");
        // The expected URL differs in host from the videoPath extra passed in courseIntent, so the
        // player receives the address from the server's course data, not from the intent.
        assertEquals("http://www.earlylearn.example/video/c1.mp4", path);
        HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            byte[] head = new byte[8];
            // A response shorter than eight bytes fails here; in an MP4 file, bytes four to seven
            // hold the ftyp box type, so the check shows the URL serves video data.
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
        // the course now counts the baby among its learners
        assertEquals(u.getString("id"), StubServer.table("course_studies").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void courseDetailRules() throws Exception {
        // Course 99 has no row on the server, so the screen toasts and is left without course
        // data.
        Activity missing = start(courseIntent("99"));
        waitForToast("该课程不存在");
        // Even without a course, the back button still has to finish the activity.
        missing.findViewById(R.id.video_back_image).performClick(); // the screen is built without a course
        assertTrue(missing.isFinishing());

        // With no login, an existing course opens normally, but play starts LoginActivity instead
        // of the player.
        Activity guest = start(courseIntent("1"));
        waitUntil(() -> guest.findViewById(R.id.video_play_text) != null);
        guest.findViewById(R.id.video_play_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds n comments on a course, by one user, to the store (as earlier posts would have). */
    static void comments(String user, String part, int n) {
        // Ids run from 501 to 500 + n, so a call with n = 21 creates ids 501 to 521; only the last
        // comment, n itself, gets a picture, and every comment shares one timestamp and an empty
        // like list.
        for (int i = 1; i <= n; i++) {
            StubServer.table("course_comments").put(StubServer.obj("id", String.valueOf(500 + i), "part_id", part, "user_id", user,
                    "i_content", "评论" + i, "i_pic", i == n ? "/img/pic1.png" : "", "otime", "2016-03-01 10:00:00",
                    "zan_users", new org.json.JSONArray()));
        }
    }

    /** Lays the list out tall enough to show every row, and lets it come to rest at the bottom. */
    static void scrollToBottom(ListView list) {
        // Measuring 480 wide and an exact 100000 high lets every row be laid out, so the list's
        // last position counts as visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        // Robolectric does not fling, so the screen's scroll listener is called directly with the
        // idle state that triggers its page loading; a list with no listener set makes this throw
        // NullPointerException.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void commentListPagesAndOpensTheThread() throws Exception {
        JSONObject u = account("13800000002", "pw2", "乐乐", "2015-06-01");
        // Twenty-one comments on course 1 make one full page of 20 plus one row left for page two;
        // no one is logged in for this test.
        comments(u.getString("id"), "1", 21);
        Activity talk = start(new Intent().setClassName("com.velrivex.activity", CourseInteractionActivity.class.getName()).putExtra("ID_KEY", "1"));
        waitUntil(() -> talk.findViewById(R.id.communitylist_listview) != null);
        ListView list = (ListView) talk.findViewById(R.id.communitylist_listview);
        assertEquals(20, list.getAdapter().getCount());
        // The row with id 521, the last one added, shows first.
        View newest = row(list, 0);
        assertEquals("乐乐", text(newest, R.id.topics_item_babyname_txt));
        assertTrue(text(newest, R.id.topics_title_text).endsWith("评论21"));
        // That comment has exactly one picture, so only the first photo slot is visible and the
        // second stays gone.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.topics_item_photo1).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.topics_item_photo2).getVisibility());

        scrollToBottom(list);
        // The bottom scroll fetches page two, adding the one remaining and oldest comment as row
        // 20.
        waitUntil(() -> list.getAdapter().getCount() == 21);
        assertTrue(text(row(list, 20), R.id.topics_title_text).endsWith("评论1"));

        newest.performClick();
        Intent thread = shadowOf(talk).getNextStartedActivity();
        assertEquals(ReplyListActivity.class.getName(), thread.getComponent().getClassName());
        // The reply thread receives the comment as a serialized Topic whose id is the comment's
        // id.
        assertEquals("521", ((Topic) thread.getSerializableExtra("CLASS_KEY")).getId());
    }

    @Test
    public void publishedCommentIsStoredAndTheListReloads() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        Activity talk = start(new Intent().setClassName("com.velrivex.activity", CourseInteractionActivity.class.getName()).putExtra("ID_KEY", "2"));
        waitUntil(() -> talk.findViewById(R.id.communitylist_fabu_text) != null);
        talk.findViewById(R.id.communitylist_fabu_text).performClick();
        // Publish opens the write screen for a result and passes the course id; start then runs
        // that intent as its own activity.
        Intent toAdd = shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals("2", toAdd.getStringExtra("ID_KEY"));
        Activity add = start(toAdd);

        ((android.widget.GridView) add.findViewById(R.id.addreturn_image_gridview)).getAdapter().getView(0, null, null)
                .findViewById(R.id.images_image).performClick();
        ListHelp.pickSheet(1); // 从相册中获取
        Uri photo = Uri.parse("content://media/external/images/8");
        // The content URI resolves to a stream over a stub picture file, and the picker request
        // gets back RESULT_OK with that URI, as the gallery would return it.
        shadowOf(add.getContentResolver()).registerInputStream(photo, new java.io.FileInputStream("stubs/files/img/pic1.png"));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) add.findViewById(R.id.addreturn_context_edittext)).setText("宝宝很喜欢这个游戏");
        add.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(add::isFinishing);

        JSONObject c = StubServer.table("course_comments").getJSONObject(0);
        assertEquals("2", c.getString("part_id"));
        assertEquals(u.getString("id"), c.getString("user_id"));
        assertEquals("宝宝很喜欢这个游戏", c.getString("i_content"));
        // The stored picture is one path under /upload ending in .png, with no pipe separator, so
        // exactly one uploaded file is saved.
        assertTrue(c.getString("i_pic").matches("/upload/[^|]+\\.png"));
        // The write screen finishes with result code 2 and a reload flag in its result intent.
        assertEquals(2, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getBooleanExtra("ISLOAD_KEY", false));

        // Handing the result back to the list with the same request intent makes it reload, now
        // holding the new comment as its only row.
        shadowOf(talk).receiveResult(toAdd, 2, result);
        waitUntil(() -> ((ListView) talk.findViewById(R.id.communitylist_listview)).getAdapter().getCount() == 1);
        ListView list = (ListView) talk.findViewById(R.id.communitylist_listview);
        assertTrue(text(row(list, 0), R.id.topics_title_text).endsWith("宝宝很喜欢这个游戏"));
    }

    @Test
    public void commentNeedsAnAccount() throws Exception {
        // No login here, so publish stops with a login toast: the screen stays open and nothing
        // reaches the store.
        Activity add = start(new Intent().setClassName("com.velrivex.activity", AddClassroomBlogActivity.class.getName()).putExtra("ID_KEY", "2"));
        ((EditText) add.findViewById(R.id.addreturn_context_edittext)).setText("你好");
        add.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast("请先登录");
        assertTrue(!add.isFinishing());
        assertEquals(0, StubServer.table("course_comments").length());
    }

    @Test
    public void productDetailShowsTheProduct() throws Exception {
        // Product 1's fields fill the detail views, with the price string as stored and two rows
        // of pictures.
        Activity blurb = start(new Intent().setClassName("com.velrivex.activity", BlurbActivity.class.getName()).putExtra("ID_KEY", "1"));
        View d = blurb.getWindow().getDecorView();
        waitUntil(() -> "益智积木套装".equals(text(d, R.id.data_name_text)));
        assertEquals("128元", text(d, R.id.data_price_text));
        assertEquals("锻炼宝宝精细动作的木制积木，边角圆润。", text(d, R.id.data_content_text));
        assertEquals(2, ((ListView) d.findViewById(R.id.data_image_listview)).getAdapter().getCount());

        Activity missing = start(new Intent().setClassName("com.velrivex.activity", BlurbActivity.class.getName()).putExtra("ID_KEY", "99"));
        waitForToast("该商品不存在");
        missing.findViewById(R.id.data_back_image).performClick();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void shopPagesAtTheBottomAndOpensAProduct() throws Exception {
        // Nineteen products, ids 4 to 22, are added beside the existing product 1 and the others
        // the test expects, giving 22 rows in total.
        for (int i = 4; i <= 22; i++) {
            StubServer.table("products").put(StubServer.obj("id", String.valueOf(i), "name", "商品" + i, "price", i + "元",
                    "otime", "2016-04-01 10:00:00", "content", "说明" + i, "pic", "/img/pic1.png"));
        }
        // An empty fault makes the first page request fail as a broken connection, which the
        // screen reports with its connection-failure toast.
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "");
        Activity shop = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.clear();
        ListView list = (ListView) shop.findViewById(R.id.shopping_list);
        // The failed first page is not skipped: after the fault is cleared, scrolling requests
        // page one again and fills 20 rows.
        scrollToBottom(list); // the failed first page is asked for again
        waitUntil(() -> list.getAdapter().getCount() == 20);
        // A non-empty fault comes back as the server's message, which the screen shows as the
        // toast text.
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "请稍后再试");
        scrollToBottom(list);
        waitForToast("请稍后再试");
        StubServer.faults.clear();
        scrollToBottom(list);
        // Page two is asked for again after its failure, bringing the total to 22 with the newest
        // product first and product 1 last.
        waitUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("商品22", text(row(list, 0), R.id.commodity_item_name_text));
        View last = row(list, 21);
        assertEquals("益智积木套装", text(last, R.id.commodity_item_name_text));
        assertEquals("锻炼宝宝精细动作的木制积木，边角圆润。", text(last, R.id.commodity_item_intr_text));
        last.performClick();
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals(BlurbActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a shop row opens product detail with that product's id.
        assertEquals("1", open.getStringExtra("ID_KEY"));
    }

    @Test
    public void courseGridScreenStarts() {
        // Checks only that the grid screen builds with its custom grid view.
        Activity course = Robolectric.buildActivity(CourseActivity.class).setup().get();
        assertTrue(course.findViewById(R.id.course_gridview) instanceof com.velrivex.activity.view.CustomGridView);
        // Draining the main looper runs any work the screen posted while starting, so an error
        // there fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks photo n from the gallery through the write screen's "+" cell. */
    static void addPhoto(Activity add, int n) throws Exception {
        android.widget.GridView grid = (android.widget.GridView) add.findViewById(R.id.addreturn_image_gridview);
        // The last cell of the grid is the add cell, so each call adds after the photos already
        // picked.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.images_image).performClick();
        ListHelp.pickSheet(1); // 从相册中获取
        // Each n gives a distinct content URI, though every one reads the same stub file.
        Uri photo = Uri.parse("content://media/external/images/" + n);
        shadowOf(add.getContentResolver()).registerInputStream(photo, new java.io.FileInputStream("stubs/files/img/pic1.png"));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Taps publish and waits for the toast that tells why nothing was posted; the screen stays, with no spinner. */
    static void publishFails(Activity add, String toast) throws Exception {
        add.findViewById(R.id.addreturn_publish_text).performClick();
        waitForToast(toast);
        assertFalse(add.isFinishing());
        // getLatestDialog is null unless a dialog was shown earlier, so this assumes the publish
        // step opened a progress dialog that must now be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commentWithPhotosStopsOnFailedUploadsAndRequests() throws Exception {
        account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        Activity add = start(new Intent().setClassName("com.velrivex.activity", AddClassroomBlogActivity.class.getName()).putExtra("ID_KEY", "2"));
        // Three photos are added, which fills the grid.
        for (int n = 1; n <= 3; n++) {
            addPhoto(add, n);
        }
        // the "+" cell past three photos is hidden; a cell recycled from it shows its photo again
        android.widget.GridView grid = (android.widget.GridView) add.findViewById(R.id.addreturn_image_gridview);
        // Position 3, the cell past three photos, is the add cell and must be hidden.
        View hidden = grid.getAdapter().getView(3, null, grid);
        assertEquals(View.GONE, hidden.findViewById(R.id.images_image).getVisibility());
        // Reusing that hidden cell as the convert view for position 0 must make the image visible
        // again, so recycled cells do not keep the hidden state.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, hidden, grid).findViewById(R.id.images_image).getVisibility());

        ((EditText) add.findViewById(R.id.addreturn_context_edittext)).setText("看图");
        // Three failures in order: the upload fails as a broken connection; then the upload works
        // but the comment request fails; then the upload returns a message. Each one has to stop
        // the publish.
        StubServer.faults.put("/AppCode/Common_Up", "");
        publishFails(add, "图片上传失败");
        StubServer.faults.remove("/AppCode/Common_Up");
        StubServer.faults.put("/service.asmx/Add_CourseComment", "");
        publishFails(add, "连接失败，请稍后再试！");
        // The comment fault is still set, but the upload now fails first, so the toast is again
        // the picture failure and the server message is not shown.
        StubServer.faults.put("/AppCode/Common_Up", "上传已满");
        publishFails(add, "图片上传失败");
        // Even after the second step's successful upload, no comment row has been stored.
        assertEquals(0, StubServer.table("course_comments").length());
    }

    @Test
    public void replyWithAPhotoStopsOnFailuresAndThenPostsOnlyItsOwnPicture() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        comments(u.getString("id"), "1", 1);
        Activity add = start(new Intent().setClassName("com.velrivex.activity", AddCourseReturnActivity.class.getName())
                .putExtra("CID", "501").putExtra("UID", u.getString("id")).putExtra("PID", "1"));
        addPhoto(add, 1);
        ((EditText) add.findViewById(R.id.addreturn_context_edittext)).setText("好主意");
        StubServer.faults.put("/AppCode/Common_Up", "");
        publishFails(add, "图片上传失败");
        StubServer.faults.remove("/AppCode/Common_Up");
        StubServer.faults.put("/service.asmx/Reply_CourseComment", "");
        publishFails(add, "连接失败，请稍后再试！");
        StubServer.faults.put("/AppCode/Common_Up", "上传已满");
        publishFails(add, "图片上传失败");
        assertEquals(0, StubServer.table("course_comment_replies").length());

        // With every fault cleared, the next publish goes through and the screen finishes.
        StubServer.faults.clear();
        add.findViewById(R.id.addreturn_publish_text).performClick();
        waitUntil(add::isFinishing);
        String pic = StubServer.table("course_comment_replies").getJSONObject(0).getString("i_pic");
        // The pattern allows a single file name after /upload, with no slash or pipe, so the reply
        // stores only this attempt's picture and none kept from the failed attempts.
        assertTrue(pic, pic.matches("/upload/[^/|]+\\.png"));
    }

    @Test
    public void commentListTakesEachPageOnceShowsWebImagesAndClosesItsSpinnerOnErrors() throws Exception {
        JSONObject u = account("13800000002", "pw2", "乐乐", "2015-06-01");
        comments(u.getString("id"), "1", 21);
        // A 22nd comment, id 600, has a later time and an img tag with a web address in its
        // content; the test expects it as the first row.
        StubServer.table("course_comments").put(StubServer.obj("id", "600", "part_id", "1", "user_id", u.getString("id"),
                "i_content", "<img src='http://www.earlylearn.example/img/pic1.png'/>看图", "i_pic", "", "otime", "2016-03-02 10:00:00",
                "zan_users", new org.json.JSONArray()));
        Activity talk = start(new Intent().setClassName("com.velrivex.activity", CourseInteractionActivity.class.getName()).putExtra("ID_KEY", "1"));
        waitUntil(() -> talk.findViewById(R.id.communitylist_listview) != null);
        ListView list = (ListView) talk.findViewById(R.id.communitylist_listview);
        assertTrue(text(row(list, 0), R.id.topics_title_text).endsWith("看图"));

        // stopping at the last row twice before page 2 is back adds that page once
        scrollToBottom(list);
        // A second idle report before page two returns must not request that page again.
        scrollToBottom(list);
        waitUntil(() -> list.getAdapter().getCount() == 22);
        // Running the main looper about 25 times, 20 ms apart, gives a duplicate page response
        // time to arrive; the count must still be 22.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(22, list.getAdapter().getCount());


        // The list request fails with a message, which must appear as a toast and leave no spinner
        // showing.
        StubServer.faults.put("/service.asmx/Get_List_Part_Blog", "服务维护中");
        Activity refused = start(new Intent().setClassName("com.velrivex.activity", CourseInteractionActivity.class.getName()).putExtra("ID_KEY", "1"));
        waitForToast("服务维护中");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.faults.clear();
        // Once the fault is cleared, the screen that failed to load asks for page one again when
        // scrolled to the bottom.
        scrollToBottom((ListView) refused.findViewById(R.id.communitylist_listview)); // asks for page 1 again
        waitUntil(() -> ((ListView) refused.findViewById(R.id.communitylist_listview)).getAdapter().getCount() == 20);
        refused.findViewById(R.id.communitylist_back_image).performClick();
        assertTrue(refused.isFinishing());
        // The detail screen for missing course 99 must also dismiss its spinner after its toast.
        start(courseIntent("99"));
        waitForToast("该课程不存在");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agentListStopsItsSpinnersWhenAPageFailsAndAsksForThatPageAgain() throws Exception {
        // Saves a GPS city in the preferences before the agent list is opened.
        SharedPrefrencesTool.putString(RuntimeEnvironment.getApplication(), "GPS_CITY_KEY", "大连市");
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "");
        // The first agent page fails as a broken connection; the spinner must close and back must
        // still finish the screen.
        Activity failed = start(new Intent().setClassName("com.velrivex.activity", CommissionerListActivity.class.getName()));
        waitForToast("连接失败，请稍后再试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failed.findViewById(R.id.insurelist_back_image).performClick();
        assertTrue(failed.isFinishing());

        StubServer.faults.clear();
        for (int i = 0; i < 19; i++) {
            // Nineteen agents with sort 2 are added; the first page then holds 20 rows and a
            // second page is expected to add one more.
            StubServer.table("partners").put(StubServer.obj("id", String.valueOf(100 + i), "sort", "2", "city", "大连", "name", "代理" + i, "face", "/img/face.png"));
        }
        Activity agents = start(new Intent().setClassName("com.velrivex.activity", CommissionerListActivity.class.getName()));
        waitUntil(() -> agents.findViewById(R.id.insure_list_listview) != null && ((ListView) agents.findViewById(R.id.insure_list_listview)).getAdapter() != null);
        ListView lv = (ListView) agents.findViewById(R.id.insure_list_listview);
        assertEquals(20, ListHelp.rows(lv));
        // A message fault and then a connection fault on page two are each reported with their own
        // toast.
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "请稍后再试");
        ListHelp.loadMore(lv);
        waitForToast("请稍后再试");
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "");
        ListHelp.loadMore(lv);
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.clear();
        ListHelp.loadMore(lv);
        // A failed load does not advance the page number, so the successful retry adds page two's
        // single row, giving 21 rows.
        waitUntil(() -> ListHelp.rows(lv) == 21); // page 2, not page 3
    }

    @Test
    public void babyCoursesThatFailToLoadLeaveNoStaleRows() throws Exception {
        account("13800000001", "pw1", "豆豆", fiveMonthsAgo());
        login("13800000001", "pw1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = courses(home);
        ListView list = (ListView) page.findViewById(R.id.video_listview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Letting 100 ms of frames run lays out the two row views, so the child count can be
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(2, list.getChildCount());
        // The baby-course service now answers with a message, so choosing week three fails.
        StubServer.faults.put("/service.asmx/Get_My_KC", "请先登录");
        page.findViewById(R.id.rb_class3).performClick();
        // On failure the adapter is emptied rather than left holding week two's rows.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frames: no stale rows stay
        // After the next frames no row views remain on screen.
        assertEquals(0, list.getChildCount());
    }
}
