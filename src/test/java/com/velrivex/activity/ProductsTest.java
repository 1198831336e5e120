/*
 * Runs the insurance and early-education product lists and their detail screens against
 * StubServer, whose tables hold the products and collect join requests. Each joining test creates
 * an account and logs in, waits for the list to fill from the server, taps a row's join button,
 * follows the detail screen it started and waits for its title before reading other fields. A join
 * writes a takepart row whose active_sort is asserted as 1 for insurance and 5 for a course. The
 * remaining tests add rows or faults to StubServer to drive paging, failed requests and missing
 * products.
 */
package com.velrivex.activity;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velrivex.activity.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Insurance products (HotmomBXDZActivity → BXChanPinItemActivity) and early-education products (MyChanPinListActivity → MYChanPinItemActivity). */
public class ProductsTest extends AppTest {

    @Test
    public void insuranceProductOpensItsDetailAndIsJoined() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity list = Robolectric.buildActivity(HotmomBXDZActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_bx_chanpin2);
        waitUntil(() -> rows(lv) == 3); // 大连's and the nationwide ones
        View first = row(lv, 0);
        assertEquals("宝贝健康成长计划", text(first, R.id.tv_chanpin_name));
        assertEquals("覆盖50种少儿高发重疾，确诊即赔。", text(first, R.id.tv_chanpin_intr));
        assertEquals("365元/年", text(first, R.id.tv_chanpin_price));
        first.findViewById(R.id.btn_liji_canyu).performClick();
        // follow(list) yields the detail activity that the join button started.
        Activity detail = follow(list);
        View d = detail.getWindow().getDecorView();
        // The detail fills in from an asynchronous reply, so the title is awaited before the other
        // fields are read.
        waitUntil(() -> text(d, R.id.tv_bxchan_title).equals("宝贝健康成长计划"));
        assertEquals("安康人寿", text(d, R.id.tv_bxchan_company));
        assertEquals("少儿重疾险", text(d, R.id.tv_bxchan_type2));
        assertEquals("保至25周岁", text(d, R.id.tv_bxchan_time));
        // One row in lv_chanpin; the last test ties this count to the product's pics array.
        assertEquals(1, ((ListView) d.findViewById(R.id.lv_chanpin)).getAdapter().getCount());
        // The content tab makes lin_content visible, holding the product's coverage text.
        detail.findViewById(R.id.rb_bx_content).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lin_content).getVisibility());
        assertEquals("重大疾病、意外身故及残疾。", text(d, R.id.tv_chanpin_range));

        joinButton(detail).performClick();
        waitForToast("参与成功，我们会及时与您联系！");
        // This is the first join in the test, so the row it wrote is at index 0.
        JSONObject joined = StubServer.table("takepart").getJSONObject(0);
        assertEquals(u.getString("id"), joined.getString("user_id"));
        // active_id is the product's id; active_sort 1 marks an insurance join, against 5 for a
        // course below.
        assertEquals("1", joined.getString("active_id"));
        assertEquals("1", joined.getString("active_sort"));
    }

    @Test
    public void earlyEducationProductOpensItsDetailAndIsJoined() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This Home button leads to the early-education list, which reuses the insurance list's
        // view id lv_bx_chanpin2.
        home.findViewById(R.id.hotmom_bxdz_btn2).performClick();
        Activity list = follow(home);
        ListView lv = (ListView) list.findViewById(R.id.lv_bx_chanpin2);
        waitUntil(() -> rows(lv) == 2);
        assertEquals("双语绘本阅读", text(row(lv, 1), R.id.tv_chanpin_name));
        // Row 0 is joined after row 1 was checked by name, which pins the order the server
        // returned.
        row(lv, 0).findViewById(R.id.btn_liji_canyu).performClick();
        Activity detail = follow(list);
        View d = detail.getWindow().getDecorView();
        waitUntil(() -> text(d, R.id.tv_bxchan_title).equals("蒙氏感统启蒙课"));
        assertEquals("大连市中山区", text(d, R.id.tv_bxchan_company));
        assertEquals("中山区人民路10号", text(d, R.id.tv_bxchan_person));
        assertEquals("感统 运动", text(d, R.id.tv_chanpin_nengli));
        assertEquals("课程以蒙氏教育为基础。", text(d, R.id.tv_chanpin_characteristic));

        joinButton(detail).performClick();
        waitForToast("参与成功，我们会及时与您联系！");
        // active_sort 5 marks a course join, unlike 1 for insurance.
        assertEquals("5", StubServer.table("takepart").getJSONObject(0).getString("active_sort"));
    }

    @Test
    public void bothProductListsAskForAFailedPageAgain() throws Exception {
        // Twenty extra rows in each table, named with a two-character prefix then the index 0 to
        // 19, so substring(2) of the last name read below is "19".
        for (int i = 0; i < 20; i++) {
            StubServer.table("schools").put(StubServer.obj("id", "10" + i, "name", "课程" + i, "pic", "/img/pic1.png"));
            StubServer.table("insurance").put(StubServer.obj("id", "10" + i, "name", "保险" + i, "pic", "/img/pic1.png"));
        }
        // The same paging checks run on both lists, since each pages through the same more-items
        // endpoint faulted below.
        for (Class<? extends Activity> c : java.util.Arrays.asList(MyChanPinListActivity.class, HotmomBXDZActivity.class)) {
            ListView lv = (ListView) Robolectric.buildActivity(c).setup().get().findViewById(R.id.lv_bx_chanpin2);
            waitUntil(() -> rows(lv) > 0);
            // Row count after the first page, kept to prove the retry added rows.
            int first = rows(lv);
            // Clears earlier toasts so the wait matches the one raised by this failed request.
            ShadowToast.reset();
            // A faults entry for this endpoint makes StubServer fail the request, so the list
            // shows its connection error.
            StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "");
            loadMore(lv);
            waitForToast("连接失败，请稍后再试！");
            StubServer.faults.remove("/service.asmx/Show_LamajieMore_New");
            // With the fault removed the same load-more goes out again; rows grow only if the
            // failed page is asked for again rather than skipped.
            loadMore(lv);
            waitUntil(() -> rows(lv) > first);
            // The last row ends in 19, the highest index added, so paging got through every added
            // product.
            assertEquals("19", text(row(lv, rows(lv) - 1), R.id.tv_chanpin_name).substring(2));
        }
    }

    @Test
    public void detailsCloseTheirDialogWhenTheProductIsGoneAndShowAPictureOfUnknownWidth() throws Exception {
        // One picture 200 high but 0 wide, so the detail has to show a picture whose aspect cannot
        // be worked out from its width.
        JSONArray zeroWide = new JSONArray().put(StubServer.obj("p", "/img/pic1.png", "w", 0, "h", 200));
        StubServer.table("insurance").put(StubServer.obj("id", "50", "name", "零宽保险", "pic", "/img/pic1.png", "pics", zeroWide));
        StubServer.table("schools").put(StubServer.obj("id", "50", "name", "零宽课程", "pic", "/img/pic1.png", "pics", zeroWide));
        for (Class<?> c : new Class<?>[]{BXChanPinItemActivity.class, MYChanPinItemActivity.class}) {
            // Id 99 is in neither table, so that detail gets no product; id 50 is the zero-width
            // product just added.
            for (String id : new String[]{"99", "50"}) {
                Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id));
                // In both cases the loading dialog has to close once the reply is handled.
                waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                // A missing product shows no picture rows; the zero-width product shows its one
                // picture.
                assertEquals(id.equals("50") ? 1 : 0, ((ListView) detail.findViewById(R.id.lv_chanpin)).getAdapter().getCount());
            }
        }
    }
}
