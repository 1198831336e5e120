/*
 * Robolectric tests drive the circles catalogue, the question boards and the two-tab fragment that
 * holds both, working through views and dialogs as a user would, against a StubServer whose tables
 * the tests read and whose faults they set. Static helpers open a row of HomeActivity's drawer,
 * tap a catalogue child's join button, read its i_status, count the joined list, pick action-sheet
 * items by label and feed camera or gallery results into a photo grid. Most tests create an
 * account and log in before opening a screen. Loads finish asynchronously, so each step waits with
 * waitUntil or waitForToast before it asserts. A fault is put into StubServer.faults under a path
 * before the action it should hit and removed afterwards, so that later calls to that path
 * succeed.
 */
package com.velrivex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.fragment.CommunityFragment;
import com.velrivex.activity.fragment.ExpertsAskedFragment;
import com.velrivex.activity.fragment.QuanZiFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/** Issue 6: the circles and the question boards, from Home's drawer, and the two-tab fragment that holds them. */
public class CirclesTest extends AppTest {

    /** Opens Home's drawer row as a user taps it. */
    static Activity drawerRow(boolean last) throws Exception {
        // setup() takes the activity through create, start and resume, which starts the drawer's
        // load.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.home_drawer_list);
        // Tapping before the count reaches three could target a row the adapter has not built yet.
        waitUntil(() -> drawer.getAdapter().getCount() == 3); // two circle groups and the boards row
        // true picks position 2, the boards row; false picks position 0, the first circle group.
        int row = last ? 2 : 0;
        // A freshly built row view goes to performItemClick, with the position passed as both
        // position and id, so the drawer's item listener fires as on a tap; follow(home) then
        // returns the screen it started.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        return follow(home);
    }

    /** Taps the join/leave button of a catalogue circle. */
    static void tapJoin(View root, int group, int child) {
        // The catalogue list has the same id in the activity and in the fragments, so root may be
        // an activity's decor view or a fragment's view.
        ExpandableListView list = (ExpandableListView) root.findViewById(R.id.linear_visible);
        // The child view is built fresh by the adapter and never attached, but clicking its join
        // image still runs whatever handler the adapter bound for that group and child.
        list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.img_child_join).performClick();
    }

    /**
     * Returns a catalogue child's i_status as text, or null while there is no adapter or too few
     * groups; tests treat "0" as not joined and "1" as joined.
     */
    static String status(View root, int group, int child) {
        ExpandableListAdapter a = ((ExpandableListView) root.findViewById(R.id.linear_visible)).getExpandableListAdapter();
        // The group-count guard keeps getChild from failing while the catalogue is still empty;
        // each child is read as a Map keyed by field name.
        return a == null || a.getGroupCount() <= group ? null : ((java.util.Map<?, ?>) a.getChild(group, child)).get("i_status").toString();
    }

    static int joined(View root) {
        ListView mine = (ListView) root.findViewById(R.id.community_comm_class_listview);
        // A hidden list, or one without an adapter, counts as zero, the same state in which the
        // empty-circles text shows.
        return mine.getVisibility() == View.VISIBLE && mine.getAdapter() != null ? mine.getAdapter().getCount() : 0;
    }

    static void tapSheet(String item) {
        // Only the dialog shown last is searched, so the sheet must be the newest dialog.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // A missing label fails the test here instead of letting it go on without a tap.
        throw new AssertionError("no sheet item " + item);
    }

    /** Taps the "+" cell of a photo grid, then takes a photo with the camera or picks one from the gallery. */
    public static void addPhoto(Activity a, boolean camera) throws Exception {
        GridView grid = (GridView) a.findViewById(R.id.addreturn_image_gridview);
        // The "+" cell is the adapter's last position: an empty grid has count 1, so plus is 0.
        int plus = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(plus, null, grid).findViewById(R.id.images_image).performClick();
        // Storage is reported as mounted before the sheet item is tapped, so the camera or gallery
        // request is not turned away for lack of storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapSheet(camera ? "拍照" : "从相册中获取");
        ShadowActivity screen = shadowOf(a);
        ShadowActivity.IntentForResult started;
        do { // the screens started before are listed here too
            // Explicit intents left over from screens opened earlier are skipped until the first
            // one without a component, the camera or gallery request.
            started = screen.getNextStartedActivityForResult();
        } while (started.intent.getComponent() != null);
        // Passing the same intent back lets receiveResult match the pending request and its
        // request code.
        Intent asked = started.intent;
        Intent data = new Intent();
        if (camera) {
            // A camera result carries the bitmap itself under the "data" extra, decoded from a
            // stub image.
            data.putExtra("data", BitmapFactory.decodeFile("stubs/files/img/pic1.png"));
        } else {
            // A gallery result carries only a content URI; the shadow resolver is told what bytes
            // to serve for it.
            Uri uri = Uri.parse("content://media/external/images/media/7");
            byte[] png = Files.readAllBytes(Paths.get("stubs/files/img/pic2.png"));
            // The PNG is read once, and each open gets a new stream over the same bytes.
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
            data.setData(uri);
        }
        screen.receiveResult(asked, Activity.RESULT_OK, data);
        // Idling the main looper runs work the result handler posted, so the grid is updated
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // One photo plus the "+" cell: from a count of plus + 1 the grid grows by one, e.g. from 1
        // to 2.
        assertEquals(plus + 2, grid.getAdapter().getCount());
    }

    @Test
    public void joiningAndLeavingMovesACircleBetweenMyCirclesAndTheCatalogue() throws Exception {
        // account returns the stored user, whose id is later compared with the server rows.
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity circles = drawerRow(false);
        assertTrue(circles instanceof CommunityActivity);
        View root = circles.getWindow().getDecorView();
        waitUntil(() -> "0".equals(status(root, 0, 0)));
        ExpandableListAdapter catalogue = ((ExpandableListView) root.findViewById(R.id.linear_visible)).getExpandableListAdapter();
        assertEquals("育儿交流", catalogue.getGroup(0));
        assertEquals(2, catalogue.getChildrenCount(1));
        // No circle is joined yet, so the empty-state text shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_null_quanzi).getVisibility());

        tapJoin(root, 0, 1); // 宝宝辅食
        waitUntil(() -> joined(root) == 1);
        assertEquals("1", status(root, 0, 1));
        ListView mine = (ListView) root.findViewById(R.id.community_comm_class_listview);
        assertEquals("宝宝辅食", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.tv_child_name)).getText().toString());
        // The join is stored server-side as a my_blogs row carrying this user's id.
        assertEquals(u.getString("id"), StubServer.table("my_blogs").getJSONObject(0).getString("user_id"));

        // A second tap on the same child leaves the circle.
        tapJoin(root, 0, 1);
        waitUntil(() -> "0".equals(status(root, 0, 1)));
        assertEquals(0, joined(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_null_quanzi).getVisibility());
        assertEquals(0, StubServer.table("my_blogs").length());

        // a join the server refuses (joined meanwhile) says so and leaves no loading dialog up
        String circle = ((java.util.Map<?, ?>) catalogue.getChild(0, 1)).get("i_id").toString();
        // The row is written directly on the server, so the screen still shows the circle as not
        // joined while the server refuses the join.
        StubServer.table("my_blogs").put(StubServer.obj("user_id", u.getString("id"), "sort_id", circle));
        tapJoin(root, 0, 1);
        waitForToast("操作失败，请稍后重试！");
        // Every dialog shown so far must be closed, including the loading dialog raised by the
        // refused join.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }

        ((ExpandableListView) root.findViewById(R.id.linear_visible)).getExpandableListAdapter()
                .getChildView(1, 0, false, null, null).performClick();
        // Clicking a child row opens that circle's intro screen; ID_KEY must carry the stub
        // catalogue's id for the first child of group 1.
        Intent open = shadowOf(circles).getNextStartedActivity();
        assertEquals(CommunityListIntrActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9", open.getStringExtra("ID_KEY"));
    }

    @Test
    public void joiningWhenLoggedOutOpensLoginAndStoresNothing() throws Exception {
        // No login happens in this test, so the screen loads the catalogue as a logged-out user.
        CommunityActivity circles = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        View root = circles.getWindow().getDecorView();
        // Any status is enough here; the screen only has to have loaded.
        waitUntil(() -> status(root, 0, 0) != null);
        tapJoin(root, 0, 0);
        // The tap opens LoginActivity instead of sending a join.
        assertEquals(LoginActivity.class.getName(), shadowOf(circles).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, StubServer.table("my_blogs").length());
    }

    @Test
    public void askingNeedsACategoryAndTextThenPostsTheQuestionWithItsPhotosToThatBoard() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity ask = drawerRow(true);
        assertTrue(ask instanceof ExpertsAskedActivity);
        ListView boards = (ListView) ask.findViewById(R.id.community_comm_class_listview);
        // The board list is full once all six boards are listed.
        waitUntil(() -> boards.getAdapter().getCount() == 6);

        // Submitting with no category chosen is stopped with a toast naming the category.
        ask.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("请选择对应的问吧分类", ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.linear_choose_circle).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        // rb_3 is chosen, then pop_queren confirms it; the chosen board's name fills
        // tv_choose_type.
        pick.findViewById(R.id.rb_3).performClick();
        pick.findViewById(R.id.pop_queren).performClick();
        assertEquals("育儿问吧", ((TextView) ask.findViewById(R.id.tv_choose_type)).getText().toString());
        ask.findViewById(R.id.tv_tijiao).performClick();
        // With a category but empty text, the next check stops the submit.
        assertEquals("输入内容不能为空!", ShadowToast.getTextOfLatestToast());

        // One camera photo and one gallery photo, so both result paths feed the same grid.
        addPhoto(ask, true);
        addPhoto(ask, false);
        ((EditText) ask.findViewById(R.id.et_my_question)).setText("奶粉&米粉哪个先加？1+1%");
        // The text holds '&', '+' and '%', and its exact return from the server shows they survive
        // the request encoding.
        ask.findViewById(R.id.tv_tijiao).performClick();
        waitForToast("发布成功！");
        JSONObject q = StubServer.table("blogs").getJSONObject(0);
        // The rb_3 choice is posted as sort_id "4".
        assertEquals("4", q.getString("sort_id"));
        assertEquals("奶粉&米粉哪个先加？1+1%", q.getString("i_content"));
        // The two photo names are joined by '|' in i_pic.
        assertEquals(2, q.getString("i_pic").split("\\|").length);
        // After a successful post the category label is cleared.
        assertEquals("", ((TextView) ask.findViewById(R.id.tv_choose_type)).getText().toString());
        // The board list reloads, and position 2 shows a today count of 1 for the new question.
        waitUntil(() -> "1".equals(((com.velrivex.activity.info.Community) boards.getAdapter().getItem(2)).getToday_count()));

        // A null view is enough, since the list's item listener is driven by position.
        boards.performItemClick(null, 2, 2); // 育儿问吧
        Activity board = follow(ask);
        // The board screen builds its list asynchronously, so the view and its adapter are awaited
        // before use.
        waitUntil(() -> board.findViewById(R.id.CommunityList_gridView) != null
                && ((ListView) board.findViewById(R.id.CommunityList_gridView)).getAdapter() != null);
        ListView shown = (ListView) board.findViewById(R.id.CommunityList_gridView);
        assertEquals(1, shown.getAdapter().getCount());
        String title = ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.topics_title_text)).getText().toString();
        // endsWith allows text placed before the question in the title.
        assertTrue(title, title.endsWith("奶粉&米粉哪个先加？1+1%"));
        assertEquals("育儿问吧", ((TextView) board.findViewById(R.id.community_class_item_name)).getText().toString());
    }

    @Test
    public void twoTabFragmentShowsCirclesAndBoardsAndAJoinLeavesNoDialogOnScreen() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        // A plain FragmentActivity hosts the fragment; commitNow attaches it at once, so getView
        // is not null afterwards.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuanZiFragment tabs = new QuanZiFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        waitUntil(() -> "0".equals(status(tabs.getView(), 0, 0)));
        assertEquals("大连", ((TextView) tabs.getView().findViewById(R.id.tv_title_city)).getText().toString());

        tapJoin(tabs.getView(), 0, 0);
        waitUntil(() -> joined(tabs.getView()) == 1);
        // The join through the fragment must also leave no dialog showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }

        // btn_myhd switches the pager to its second page.
        tabs.getView().findViewById(R.id.btn_myhd).performClick();
        ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.vp_quanzi);
        assertEquals(1, pager.getCurrentItem());
        // The child fragment manager holds the pages, and index 1 is the boards page.
        View boardsRoot = tabs.getChildFragmentManager().getFragments().get(1).getView();
        ListView boards = (ListView) boardsRoot.findViewById(R.id.community_comm_class_listview);
        waitUntil(() -> boards.getAdapter().getCount() == 6);
        // The first board in the list is the one expected first.
        assertEquals("护理保健", ((TextView) ((BaseAdapter) boards.getAdapter()).getView(0, null, boards)
                .findViewById(R.id.tv_child_name)).getText().toString());
        addPhoto(host, true); // the camera's result reaches the nested fragment
        boardsRoot.findViewById(R.id.linear_choose_circle).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.rb_3).performClick();
        pick.findViewById(R.id.pop_queren).performClick();
        ((EditText) boardsRoot.findViewById(R.id.et_my_question)).setText("奶粉&米粉哪个先加？");
        boardsRoot.findViewById(R.id.tv_tijiao).performClick();
        waitForToast("发布成功！");
        assertEquals("奶粉&米粉哪个先加？", StubServer.table("blogs").getJSONObject(0).getString("i_content"));
    }

    /** Three photos fill the shown cells and hide the "+" cell; one deleted, the cell recycled for the "+" shows again. */
    static void deleteAPhotoOfThree(Activity a) throws Exception {
        // The host activity finds the grid even inside a fragment, since the fragment's view sits
        // under the content view.
        GridView grid = (GridView) a.findViewById(R.id.addreturn_image_gridview);
        addPhoto(a, true);
        addPhoto(a, false);
        addPhoto(a, true);
        // After three photos the count is 4, and the cell at position 3, the "+" cell, has its
        // image hidden because the photo limit is reached.
        View hidden = grid.getAdapter().getView(3, null, grid);
        assertEquals(View.GONE, hidden.findViewById(R.id.images_image).getVisibility());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.images_image).performClick();
        // Tapping a photo asks for confirmation; the positive button deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
        // Two photos plus the "+" cell leave a count of 3.
        assertEquals(3, grid.getAdapter().getCount());
        // The hidden view is passed back as convertView for the new "+" position 2, so the adapter
        // must set the image visible again on a recycled view.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(2, hidden, grid).findViewById(R.id.images_image).getVisibility());
    }

    /** Asks a question with photos while the upload fails: nothing is posted, and the question can be sent again. */
    static void askWhileTheUploadFails(Activity a, View root) throws Exception {
        root.findViewById(R.id.linear_choose_circle).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.rb_3).performClick();
        pick.findViewById(R.id.pop_queren).performClick();
        ((EditText) root.findViewById(R.id.et_my_question)).setText("奶粉哪个先加？");
        // An empty fault body on the upload path makes the photo upload fail.
        StubServer.faults.put("/AppCode/Common_Up", "");
        // Clearing earlier toasts keeps waitForToast from matching one left by an earlier step.
        ShadowToast.reset();
        root.findViewById(R.id.tv_tijiao).performClick();
        waitForToast("图片上传失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The submit button is enabled again, so the question can be sent once more.
        assertTrue(root.findViewById(R.id.tv_tijiao).isEnabled());
        // No question row is stored when its photos fail to upload.
        assertEquals(0, StubServer.table("blogs").length());
    }

    @Test
    public void aQuestionWhosePhotosFailToUploadIsNotPostedAndADeletedPhotoBringsBackThePlusCell() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity ask = drawerRow(true);
        deleteAPhotoOfThree(ask);
        askWhileTheUploadFails(ask, ask.getWindow().getDecorView());

        // The fault is cleared so the fragment's photos are added without it;
        // askWhileTheUploadFails sets it again right before its submit.
        StubServer.faults.remove("/AppCode/Common_Up");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The same form inside ExpertsAskedFragment goes through the same two checks.
        ExpertsAskedFragment board = new ExpertsAskedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        deleteAPhotoOfThree(host);
        askWhileTheUploadFails(host, board.getView());
    }

    /** Waits for the toast, then checks that no loading dialog is left up. */
    public static void toastThenNoDialog(String toast) throws Exception {
        waitForToast(toast);
        // Every dialog shown so far must be closed, not only the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        // Toasts are reset so the next call waits for a toast the next step shows.
        ShadowToast.reset();
    }

    /** A layout pass such as a parent makes when it moves or resizes a list, with no measure before it. */
    public static void layOut(View list) {
        // Growing the bounds by one pixel forces a layout pass with no measure before it; the test
        // passes only if the list lays out in that state.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
    }

    @Test
    public void circlesScreenClosesItsDialogWhenALoadOrAJoinFailsAndItsEmptiedListsStillLayOut() throws Exception {
        // An empty fault body on the catalogue load gives the connection-failed toast.
        StubServer.faults.put("/service.asmx/Show_Blog_Sort_NEW", "");
        Robolectric.buildActivity(CommunityActivity.class).setup();
        toastThenNoDialog("连接失败，请稍后再试！");
        // A fault with text makes the screen show that text as its toast.
        StubServer.faults.put("/service.asmx/Show_Blog_Sort_NEW", "维护中");
        Robolectric.buildActivity(CommunityActivity.class).setup();
        toastThenNoDialog("维护中");
        StubServer.faults.remove("/service.asmx/Show_Blog_Sort_NEW");

        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        // A fresh screen is opened after login so the catalogue loads for that user.
        View root = Robolectric.buildActivity(CommunityActivity.class).setup().get().getWindow().getDecorView();
        waitUntil(() -> "0".equals(status(root, 0, 0)));
        // The join itself fails first; then, after the fault is cleared, the tap is taken and
        // stored.
        StubServer.faults.put("/service.asmx/add_my_blog", "");
        tapJoin(root, 0, 0);
        toastThenNoDialog("连接失败，请稍后再试！");
        StubServer.faults.remove("/service.asmx/add_my_blog");
        tapJoin(root, 0, 0);
        StubServer.faults.put("/service.asmx/Show_Blog_Sort_NEW", ""); // the join is stored, the reload after it fails
        toastThenNoDialog("连接失败，请稍后再试！");
        // Exactly one join row exists: the failed join stored nothing.
        assertEquals(1, StubServer.table("my_blogs").length());
        // The lists emptied by the failed reload must still lay out.
        layOut(root.findViewById(R.id.linear_visible));
    }

    @Test
    public void circlesTabClosesItsDialogAndTakesJoinsAgainWhenALoadOrAJoinFails() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFragment circles = new CommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circles).commitNow();
        View root = circles.getView();
        waitUntil(() -> "0".equals(status(root, 0, 0)));
        StubServer.faults.put("/service.asmx/Show_Blog_Sort_NEW", "");
        // The refresh broadcast makes the fragment reload its catalogue, here against the failing
        // path.
        host.sendBroadcast(new Intent("com.everyday.teach.refresh"));
        toastThenNoDialog("连接失败，请稍后再试！");
        StubServer.faults.put("/service.asmx/Show_Blog_Sort_NEW", "维护中");
        host.sendBroadcast(new Intent("com.everyday.teach.refresh"));
        toastThenNoDialog("维护中");

        StubServer.faults.put("/service.asmx/add_my_blog", "");
        tapJoin(root, 0, 0); // taken: the failed loads let taps through again
        toastThenNoDialog("连接失败，请稍后再试！");
        StubServer.faults.remove("/service.asmx/add_my_blog");
        tapJoin(root, 0, 0); // stored; the reload after it is still refused
        toastThenNoDialog("维护中");
        // Only the second join is stored, although the reload after it was refused.
        assertEquals(1, StubServer.table("my_blogs").length());
        layOut(root.findViewById(R.id.linear_visible));
    }
}
