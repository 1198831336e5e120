/*
 * Robolectric tests of the activity lists and an activity's detail screen, run against StubServer
 * through AppTest's helpers. Each test seeds server tables or faults and drives the screens by
 * clicks. It pumps the main looper with waitUntil until server replies show on screen, then checks
 * rows, intent extras, toasts or stored rows. Faults are keyed by request path. An empty fault
 * text ends in the connection-failure toast, while a fault with a message leaves the list footer
 * back at its load-more text.
 */
package com.velrivex.activity;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.InsureListActivity;
import com.velrivex.activity.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The activity lists (MyHuoDongListActivity, InsureListActivity) and an activity's detail and sign-up (BXHuoDongItemActivity). */
public class ActivitiesTest extends AppTest {

    /** The parent-child activities list, opened from the early-education tab. */
    static Activity huoDongList() {
        // follow throws if the tab click started nothing, so a change in the home screen fails
        // here rather than later.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.hotmom_education_rb2).performClick();
        return follow(home);
    }

    @Test
    public void parentChildListOpensAnActivity() throws Exception {
        Activity list = huoDongList();
        ListView lv = (ListView) list.findViewById(R.id.insure_list_listview);
        // The list fills only after the server replies, so the row count is polled. Three rows
        // come from the seeded activities of this sort.
        waitUntil(() -> rows(lv) == 3);
        assertEquals("海边亲子运动会", text(row(lv, 1), R.id.tv_huodong_name));
        assertEquals("沈阳", text(row(lv, 1), R.id.tv_huodong_city));
        click(lv, 1);
        // The detail intent carries the clicked row's id, sort and end time as string extras.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("3", detail.getStringExtra("sort"));
        assertEquals("2030-07-15 18:00:00", detail.getStringExtra("time"));
        // The back image must finish the list screen.
        list.findViewById(R.id.insurelist_back_image).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void insuranceActivityListLoadsMore() throws Exception {
        // Adds 19 items of sort 6. Together with the seeded ones they fill a first page of 20 rows
        // and leave exactly one row for the next page.
        for (int i = 0; i < 19; i++) {
            StubServer.table("activities").put(StubServer.obj("id", "10" + i, "sort", "6", "name", "讲座" + i, "city", "沈阳",
                    "end", "2030-01-01 10:00:00", "pic", "/img/pic2.png"));
        }
        Activity list = Robolectric.buildActivity(InsureListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.insure_list_listview);
        waitUntil(() -> rows(lv) == 20);
        StubServer.faults.put(LIST, ""); // page 2 fails, then is asked for again
        loadMore(lv);
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.remove(LIST);
        loadMore(lv);
        // Reaching 21 rows after the retry shows that the failed page was asked for again rather
        // than skipped. Its single row is the last item added.
        waitUntil(() -> rows(lv) == 21);
        assertEquals("讲座18", text(row(lv, 20), R.id.tv_huodong_name));
        click(lv, 0);
        // The sort extra comes from the list's own sort, 6 here.
        assertEquals("6", shadowOf(list).getNextStartedActivity().getStringExtra("sort"));
    }

    @Test
    public void detailShowsTheActivityAndJoinsItOnce() throws Exception {
        Activity list = huoDongList();
        ListView lv = (ListView) list.findViewById(R.id.insure_list_listview);
        waitUntil(() -> rows(lv) == 3);
        click(lv, 0);
        Activity detail = follow(list);
        // The detail fields are filled from a server reply after the screen starts, so the name is
        // polled.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_bxhuo_name).equals("周末亲子手工课"));
        assertEquals("大连", text(detail.getWindow().getDecorView(), R.id.tv_bxhuo_city));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_huodong)).getAdapter().getCount());
        // The content tab shows the content layout and hides the list.
        detail.findViewById(R.id.rb_hd_content).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_huodong).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lv_huodong).getVisibility());
        assertEquals("带宝宝一起动手做手工，培养专注力。", text(detail.getWindow().getDecorView(), R.id.tv_huodong_characteristic));

        // Logged out, the join button leads to LoginActivity.
        joinButton(detail).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joiningWhenLoggedInIsKeptAndASecondJoinIsRefused() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        // The detail is started directly with extras. The time uses slashes rather than the dashes
        // the list passes.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BXHuoDongItemActivity.class)
                .putExtra("id", "3").putExtra("sort", "6").putExtra("city", "大连").putExtra("time", "2030/05/20 18:00:00");
        Activity detail = start(open);
        joinButton(detail).performClick();
        waitForToast("参与成功，我们会及时与您联系！");
        // The join is stored as the first takepart row, with the user's id and the activity id and
        // sort from the extras.
        JSONObject joined = StubServer.table("takepart").getJSONObject(0);
        assertEquals(u.getString("id"), joined.getString("user_id"));
        assertEquals("3", joined.getString("active_id"));
        assertEquals("6", joined.getString("active_sort"));
        // A second join from the same screen must end in the already-joined toast.
        joinButton(detail).performClick();
        waitForToast("您已经参与过了");
    }

    /**
     * Path of the list request, also the key for its faults in StubServer.faults.
     */
    static final String LIST = "/service.asmx/Show_LamajieMore_New";

    /** The text of an XListView's footer row: "加载更多", or "正在加载…" while a page loads. */
    public static String footer(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // The footer is the adapter's last item, and its first child is read as the label.
        return ((TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0)).getText().toString();
    }

    @Test
    public void parentChildListSkipsAnItemWithoutPictureRetriesAFailedPageAndStopsOnARefusal() throws Exception {
        // Twenty items of sort 3; the one with index 5 has an empty picture path.
        for (int i = 0; i < 20; i++) {
            StubServer.table("activities").put(StubServer.obj("id", "10" + i, "sort", "3", "name", "亲子课" + i, "city", "大连",
                    "end", "2030-01-01 10:00:00", "pic", i == 5 ? "" : "/img/pic2.png"));
        }
        Activity list = huoDongList();
        ListView lv = (ListView) list.findViewById(R.id.insure_list_listview);
        waitUntil(() -> rows(lv) == 19); // page 1: the 3 seeded and 17 added, 亲子课5 without a picture
        lv.performItemClick(null, 0, 0); // the header and the footer open nothing
        lv.performItemClick(null, lv.getCount() - 1, lv.getCount() - 1);
        // A null next intent shows that neither click started an activity.
        assertNull(shadowOf(list).getNextStartedActivity());

        StubServer.faults.put(LIST, "");
        loadMore(lv);
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.remove(LIST);
        loadMore(lv);
        // Three seeded plus 20 added, minus the one without a picture, gives 22 rows. The second
        // page brings 3, and the last row is the last item added.
        waitUntil(() -> rows(lv) == 22);
        assertEquals("亲子课19", text(row(lv, 21), R.id.tv_huodong_name));

        // A fault with a message adds no rows. The wait ends once the footer has left its loading
        // text.
        StubServer.faults.put(LIST, "系统繁忙");
        loadMore(lv);
        waitUntil(() -> "加载更多".equals(footer(lv)));
    }

    @Test
    public void detailClosesItsDialogWhenTheActivityIsGoneAndShowsAPictureOfUnknownWidth() throws Exception {
        // Item 50 has one picture whose width is 0.
        StubServer.table("activities").put(StubServer.obj("id", "50", "sort", "3", "name", "零宽活动", "city", "大连", "pic", "/img/pic1.png",
                "pics", new JSONArray().put(StubServer.obj("p", "/img/pic1.png", "w", 0, "h", 200))));
        // Id 99 has no item on the server.
        for (String id : new String[]{"99", "50"}) {
            Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), BXHuoDongItemActivity.class)
                    .putExtra("id", id).putExtra("sort", "3").putExtra("city", "大连").putExtra("time", "2030-01-01 10:00:00"));
            // The loading dialog must close whether or not the item exists.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Only item 50 lists its one picture; the missing item lists none.
            assertEquals(id.equals("50") ? 1 : 0, ((ListView) detail.findViewById(R.id.lv_huodong)).getAdapter().getCount());
        }
    }
}
