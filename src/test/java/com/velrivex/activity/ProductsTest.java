package com.velrivex.activity;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.velrivex.activity.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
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
        Activity detail = follow(list);
        View d = detail.getWindow().getDecorView();
        waitUntil(() -> text(d, R.id.tv_bxchan_title).equals("宝贝健康成长计划"));
        assertEquals("安康人寿", text(d, R.id.tv_bxchan_company));
        assertEquals("少儿重疾险", text(d, R.id.tv_bxchan_type2));
        assertEquals("保至25周岁", text(d, R.id.tv_bxchan_time));
        assertEquals(1, ((ListView) d.findViewById(R.id.lv_chanpin)).getAdapter().getCount());
        detail.findViewById(R.id.rb_bx_content).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lin_content).getVisibility());
        assertEquals("重大疾病、意外身故及残疾。", text(d, R.id.tv_chanpin_range));

        joinButton(detail).performClick();
        waitUntil(() -> "参与成功，我们会及时与您联系！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject joined = StubServer.table("takepart").getJSONObject(0);
        assertEquals(u.getString("id"), joined.getString("user_id"));
        assertEquals("1", joined.getString("active_id"));
        assertEquals("1", joined.getString("active_sort"));
    }

    @Test
    public void earlyEducationProductOpensItsDetailAndIsJoined() throws Exception {
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.hotmom_bxdz_btn2).performClick();
        Activity list = follow(home);
        ListView lv = (ListView) list.findViewById(R.id.lv_bx_chanpin2);
        waitUntil(() -> rows(lv) == 2);
        assertEquals("双语绘本阅读", text(row(lv, 1), R.id.tv_chanpin_name));
        row(lv, 0).findViewById(R.id.btn_liji_canyu).performClick();
        Activity detail = follow(list);
        View d = detail.getWindow().getDecorView();
        waitUntil(() -> text(d, R.id.tv_bxchan_title).equals("蒙氏感统启蒙课"));
        assertEquals("大连市中山区", text(d, R.id.tv_bxchan_company));
        assertEquals("中山区人民路10号", text(d, R.id.tv_bxchan_person));
        assertEquals("感统 运动", text(d, R.id.tv_chanpin_nengli));
        assertEquals("课程以蒙氏教育为基础。", text(d, R.id.tv_chanpin_characteristic));

        joinButton(detail).performClick();
        waitUntil(() -> "参与成功，我们会及时与您联系！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", StubServer.table("takepart").getJSONObject(0).getString("active_sort"));
    }
}
