/*
 * Robolectric tests of two insurance detail screens. One loads an insurance by id from the server
 * after a home feed row is tapped; the other is filled from an Insure object handed over by
 * InsureListAdapter. They check the header fields, the section buttons that swap the message text,
 * the agent grid and its link to an agent's micro-site, and the outbound links. They also check
 * how an unknown id and a failed request are reported, using StubServer.faults to make one
 * endpoint fail.
 */
package com.velrivex.activity.activity;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.R;
import com.velrivex.activity.adapter.InsureListAdapter;
import com.velrivex.activity.info.Insure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.Collections;

/** Insurance details: by id from a home feed row (InsuranceDetailsActivity), and from a passed Insure (InsuranceDetails2Activity). */
public class InsuranceDetailsTest extends AppTest {

    @Test
    public void feedRowOpensTheInsuranceWithItsTabsAgentsAndLinks() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The third tab holds the feed list; idling the main looper lets the tab switch finish and
        // its first request start.
        home.findViewById(R.id.home_radiobut3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView feed = (ListView) home.findViewById(R.id.frgment_homepager_listview);
        // A one-element array lets the lambda store the matching row, since lambdas capture only
        // effectively final locals. The scan keeps the last row with that name.
        View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rows(feed); i++) {
                if (text(row(feed, i), R.id.homeitem_name_text).equals("宝宝健康保障计划")) {
                    row[0] = row(feed, i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.homepager_item_imagelayout).performClick();
        // follow yields the details activity that the tap started.
        Activity details = follow(home);
        View d = details.getWindow().getDecorView();
        // The fields are filled only after the server replies, so the name is polled before the
        // others are read.
        waitUntil(() -> text(d, R.id.insuredatails_insurename_text).equals("宝宝健康保障计划"));
        assertEquals("安康人寿", text(d, R.id.insuredatails_company_text));
        assertEquals("少儿意外医疗险", text(d, R.id.insuredatails_typedef_text));
        assertEquals("0-3岁宝宝", text(d, R.id.insuredatails_crowd_text));
        assertEquals("为0-3岁宝宝量身定制的意外与医疗保障。", text(d, R.id.insuredatails_message_text));
        // The section buttons share one text view: this button and the next each replace the
        // introduction with another section's text.
        details.findViewById(R.id.insurance_details_btn3).performClick();
        assertEquals("投保时宝宝须满28天。", text(d, R.id.insuredatails_message_text));
        details.findViewById(R.id.insurance_details_btn2).performClick();
        assertEquals("意外伤害、意外医疗、住院医疗。", text(d, R.id.insuredatails_message_text));

        GridView agents = (GridView) details.findViewById(R.id.insuredatails_commissioner_gridview);
        // The grid lists the insurance's two agents. The second one, when tapped, opens its
        // micro-site with its own id in ID_KEY.
        assertEquals(2, agents.getAdapter().getCount());
        View agent = agents.getAdapter().getView(1, null, agents);
        assertEquals("刘强", text(agent, R.id.insuredatails_commissioner_name));
        agent.performClick();
        Intent site = shadowOf(details).getNextStartedActivity();
        assertEquals(WeiZhanActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("2", site.getStringExtra("ID_KEY"));
        details.findViewById(R.id.insuredatails_weixin_text).performClick();
        assertEquals(StartAPPActivity.class.getName(), started(details));
        details.findViewById(R.id.insuredatails_gohomepage_text).performClick();
        // The homepage link passes its address in the URL_KEY extra.
        assertEquals("http://service.example/web/index.html", shadowOf(details).getNextStartedActivity().getStringExtra("URL_KEY"));
    }

    @Test
    public void anUnknownInsuranceShowsTheServersWordAndAFailureSaysSoAndBothCanBeLeft() throws Exception {
        // An id the server does not know gets the server's own message as a toast and leaves the
        // fields empty.
        Activity details = start(new Intent(RuntimeEnvironment.getApplication(), InsuranceDetailsActivity.class).putExtra("ID_KEY", "99"));
        waitForToast("该保险不存在");
        assertEquals("", text(details.getWindow().getDecorView(), R.id.insuredatails_insurename_text));
        // The loading dialog must be closed after either outcome.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        details.findViewById(R.id.insuredatails_gohomepage_text).performClick(); // no web address: nothing opens
        // No started activity means the empty web address was not opened.
        assertNull(shadowOf(details).getNextStartedActivity());
        details.findViewById(R.id.insuredatails_back_image).performClick();
        assertTrue(details.isFinishing());

        // An empty fault makes the stub give no reply on this path, so the request fails and the
        // generic connection message appears.
        StubServer.faults.put("/service.asmx/Show_Nsurance", "");
        Activity failed = start(new Intent(RuntimeEnvironment.getApplication(), InsuranceDetailsActivity.class).putExtra("ID_KEY", "1"));
        waitForToast("连接失败，请稍后再试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failed.findViewById(R.id.insuredatails_back_image).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aPassedInsureWithoutAgentsIsShown() {
        // Only name, company, characteristic and range are set and no agents are given, so the
        // grid must show zero agents.
        Insure insure = new Insure();
        insure.setI_name("学平险综合计划");
        insure.setI_company_name("安康人寿");
        insure.setI_characteristic("意外医疗不限社保用药。");
        insure.setI_range("意外伤害、意外医疗。");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter gets a plain host activity; tapping its only row starts the second details
        // screen with this Insure.
        InsureListAdapter adapter = new InsureListAdapter(Collections.singletonList(insure), host);
        adapter.getView(0, null, new ListView(host)).performClick();
        Activity details = follow(host);
        View d = details.getWindow().getDecorView();
        assertEquals("学平险综合计划", text(d, R.id.insuredatails_insurename_text));
        assertEquals("安康人寿", text(d, R.id.insuredatails_company_text));
        assertEquals(0, ((GridView) d.findViewById(R.id.insuredatails_commissioner_gridview)).getAdapter().getCount());
        // The second section button shows the range text.
        details.findViewById(R.id.insurance_details_btn2).performClick();
        assertEquals("意外伤害、意外医疗。", text(d, R.id.insuredatails_message_text));
    }
}
