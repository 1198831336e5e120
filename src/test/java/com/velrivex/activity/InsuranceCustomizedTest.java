/*
 * Robolectric tests of the insurance customisation form: filledForm fills it field by field and
 * taps finish after each step, expecting the toast to name the first field still missing, in form
 * order. Pickers are answered through ListHelp's pickSheet and confirm. With all fields set, a
 * logged-in user's request is stored as a "bxdz" row on the StubServer and the screen finishes;
 * without a login the server's refusal is toasted and the screen stays open.
 */
package com.velrivex.activity;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** Insurance customisation (InsuranceCustomizedActivity): the form's checks, then Add_BXDZ. */
public class InsuranceCustomizedTest extends AppTest {

    /** Taps finish and returns the toast it shows. */
    static String finish(Activity a) {
        a.findViewById(R.id.btn_ins_finish).performClick();
        // The latest toast is read back, so a tap that shows no new toast returns the previous
        // text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the whole form as a user would; finish then sends it. */
    static Activity filledForm() {
        Activity a = Robolectric.buildActivity(InsuranceCustomizedActivity.class).setup().get();
        // Each check passes only if every earlier field is already set, since the form names the
        // first missing one.
        assertEquals("请输入您的姓氏", finish(a));
        ((EditText) a.findViewById(R.id.et_ins_name)).setText("李");
        assertEquals("请选择给谁投保", finish(a));
        a.findViewById(R.id.tv_ins_who).performClick();
        pickSheet(5); // 儿子
        assertEquals("请选择投保人生日", finish(a));
        a.findViewById(R.id.tv_ins_brith).performClick();
        // Confirming keeps the picker's preset date, which the kept request shows as today.
        confirm(R.id.btn_changebirth_sure);
        assertEquals("请选择性别", finish(a));
        a.findViewById(R.id.tv_ins_gender).performClick();
        pickSheet(0);
        assertEquals("请选择居住地", finish(a));
        a.findViewById(R.id.tv_ins_address).performClick();
        // The address picker's preset is confirmed as it is and is later stored as i_add.
        confirm(R.id.btn_changeaddress_sure);
        assertEquals("请选择是否有社保", finish(a));
        a.findViewById(R.id.tv_ins_ishave).performClick();
        pickSheet(1);
        assertEquals("请选择保险费预算", finish(a));
        a.findViewById(R.id.tv_ins_price).performClick();
        pickSheet(2);
        // Checking the two boxes completes the form; the test then taps finish itself.
        assertEquals("请选择保障需求", finish(a));
        ((CheckBox) a.findViewById(R.id.cb_ins_hospital)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_ins_baby)).setChecked(true);
        return a;
    }

    @Test
    public void eachMissingFieldIsNamedThenTheRequestIsKept() throws Exception {
        JSONObject u = account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        Activity a = filledForm();
        a.findViewById(R.id.btn_ins_finish).performClick();
        // Finishing the activity marks success, and it is polled because the request is sent
        // asynchronously.
        waitUntil(a::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject kept = StubServer.table("bxdz").getJSONObject(0);
        assertEquals(u.getString("id"), kept.getString("user_id"));
        assertEquals("李", kept.getString("i_name"));
        assertEquals("儿子", kept.getString("i_for"));
        // The birthday is compared with today's date, formatted as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), kept.getString("i_bir"));
        assertEquals("男", kept.getString("i_sex"));
        assertEquals("大连", kept.getString("i_add"));
        assertEquals("无社保", kept.getString("i_hav"));
        assertEquals("5000元~10000元", kept.getString("i_total"));
        // The two checked needs are joined by '|'.
        assertEquals("住院医疗|少儿保障", kept.getString("i_xq"));
    }

    @Test
    public void theServersRefusalIsShownAndTheFormStays() throws Exception {
        Activity a = filledForm(); // nobody logged in: the server doesn't know u
        a.findViewById(R.id.btn_ins_finish).performClick();
        waitForToast("请先登录");
        // On refusal the activity does not finish, so the form keeps its input.
        assertFalse(a.isFinishing());
        assertTrue(StubServer.table("bxdz").length() == 0);
    }
}
