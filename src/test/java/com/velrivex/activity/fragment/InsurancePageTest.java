/*
 * Drives the insurance page in a Robolectric host and against StubServer. insurancePage() builds a
 * bare FragmentActivity and adds HotMomNewFragment to it. It switches to the page through btn_myhd
 * and stores the ChanPinPage1 it finds in the static page field. started() and several tests read
 * that field, so each test must call insurancePage() first. The tests check that shortcuts and
 * agent rows start the expected screens, and that follow and code requests reach the server. They
 * also check that a failed refresh and a rebuilt view leave the agent list with the right number
 * of rows.
 */
package com.velrivex.activity.fragment;

import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.BlueEagleActivity;
import com.velrivex.activity.HotmomBXDZActivity;
import com.velrivex.activity.InsuranceCustomizedActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.CommissionerListActivity;
import com.velrivex.activity.activity.CommunityListIntrActivity;
import com.velrivex.activity.activity.InsureListActivity;
import com.velrivex.activity.activity.LoginActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The insurance page (ChanPinPage1, page 1 of HotMomNewFragment), hosted by an activity as no screen of the app does. */
public class InsurancePageTest extends AppTest {

    /**
     * Written only by insurancePage() and overwritten on each call, so it always holds the page of
     * the most recent test setup.
     */
    static Fragment page;

    static View insurancePage() {
        // setup() takes the activity through create, start and resume, so the fragment below is
        // added to a live host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotMomNewFragment pages = new HotMomNewFragment();
        // commitNow() runs the transaction at once, so pages.getView() exists on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages).commitNow();
        // Runs the work posted to the main looper before the tab button is clicked, and again
        // after it, so that the child pages are in place.
        shadowOf(Looper.getMainLooper()).idle();
        pages.getView().findViewById(R.id.btn_myhd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The child fragment manager may hold several pages; the first ChanPinPage1 found is
        // taken.
        for (Fragment f : pages.getChildFragmentManager().getFragments()) {
            if (f instanceof ChanPinPage1) {
                page = f;
                return f.getView();
            }
        }
        // Reached when no ChanPinPage1 was created, which fails the calling test instead of
        // handing back a null view.
        throw new AssertionError("no insurance page");
    }

    /**
     * Takes the next queued start from the page's activity and consumes it, so consecutive calls
     * see consecutive starts; if nothing was started, getComponent() is called on null and throws.
     */
    static String started() {
        return shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        View p = insurancePage();
        // ids and opens are parallel arrays: the click on ids[i] must start opens[i]. For example,
        // btn_to_bxdz is expected to start LoginActivity while no user is logged in.
        int[] ids = {R.id.hotmom_commissioner_rb, R.id.hotmom_education_rb, R.id.hotmom_quesion_rb, R.id.hotmom_bxdz_btn,
                R.id.btn_to_bxdz, R.id.img_hot_xuanchuan1};
        Class<?>[] opens = {CommissionerListActivity.class, InsureListActivity.class, CommunityListIntrActivity.class,
                HotmomBXDZActivity.class, LoginActivity.class, BlueEagleActivity.class};
        for (int i = 0; i < ids.length; i++) {
            p.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), started());
        }
    }

    @Test
    public void agentsOfTheCityAreFollowedAndAskedForACode() throws Exception {
        // The account is created and logged in before the page is built, so that the page's first
        // load is made for this user.
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        View p = insurancePage();
        ListView list = (ListView) p.findViewById(R.id.lv_bx_chanpin);
        waitUntil(() -> rows(list) == 2); // the agents of 大连
        assertEquals("王丽", text(row(list, 0), R.id.commissioner_item_name_text));
        row(list, 1).performClick();
        Intent site = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(WeiZhanActivity.class.getName(), site.getComponent().getClassName());
        // Row 1 was tapped, so its agent id "2" must travel in ID_KEY.
        assertEquals("2", site.getStringExtra("ID_KEY"));

        row(list, 0).findViewById(R.id.tv_guanzhu).performClick();
        waitForToast("关注成功！");
        row(list, 0).findViewById(R.id.linear_yqm).performClick();
        waitForToast("索要成功，该代理人会及时与您取得联系！");
        // The code request is stored with agent id "1", the agent of row 0 whose link was tapped.
        assertEquals("1", StubServer.table("code_requests").getJSONObject(0).getString("agent_id"));

        p.findViewById(R.id.btn_to_bxdz).performClick();
        // The same button led to LoginActivity in the logged-out test and leads to
        // InsuranceCustomizedActivity here.
        assertEquals(InsuranceCustomizedActivity.class.getName(), started());
    }

    @Test
    public void theAgentsListShopButtonShowsTheTradeServicesRefusal() throws Exception {
        View p = insurancePage();
        p.findViewById(R.id.hotmom_commissioner_rb).performClick();
        Activity agents = follow(page.getActivity());
        waitUntil(() -> agents.findViewById(R.id.btn_taobao).hasOnClickListeners()); // set once the first page is in
        agents.findViewById(R.id.btn_taobao).performClick();
        // Waits for a toast whose text begins with "失败 ", the refusal the agents list shows for
        // its shop button.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("失败 "));
    }

    /**
     * Sent to the whole application; every receiver registered for this action gets it.
     */
    static final Intent REFRESH = new Intent("com.everyday.teach.refresh");

    /** Rebuilds the view of a fragment that stays, as a pager or the back stack does. */
    static void rebuild(Fragment f) {
        // The fragment must already be added, otherwise getFragmentManager() yields no manager.
        // Detach destroys the view while the instance and its fields stay, and attach builds a new
        // view.
        FragmentManager fm = f.getFragmentManager();
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
    }

    @Test
    public void aRefreshThatFailsEmptiesTheListAndTheNextPullAsksForPageOneAgain() throws Exception {
        View p = insurancePage();
        ListView list = (ListView) p.findViewById(R.id.lv_bx_chanpin);
        waitUntil(() -> rows(list) > 0);
        int agents = rows(list);
        // With this fault set, the list request is expected to fail, which the connection-failure
        // toast below confirms.
        StubServer.faults.put("/service.asmx/Show_LamajieMore_New", "");
        RuntimeEnvironment.getApplication().sendBroadcast(REFRESH);
        waitForToast("连接失败，请稍后再试！");
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1); // laid out anew before any reply
        // After the failed refresh, the list shows no rows.
        assertEquals(0, rows(list));
        StubServer.faults.remove("/service.asmx/Show_LamajieMore_New");
        // Once the fault is gone, one pull for more must bring back exactly the first count, so
        // the request was for page one and not for page two.
        loadMore(list);
        waitUntil(() -> rows(list) == agents);
    }

    @Test
    public void aRebuiltInsurancePageReloadsOnceOnARefresh() throws Exception {
        insurancePage();
        // The view is rebuilt before the refresh, so two view lifecycles have run for the same
        // page.
        rebuild(page);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_bx_chanpin);
        waitUntil(() -> rows(list) > 0);
        int agents = rows(list);
        RuntimeEnvironment.getApplication().sendBroadcast(REFRESH);
        for (int i = 0; i < 25; i++) { // both replies would have landed
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An unchanged count shows that the refresh loaded the agents once and did not append a
        // second copy.
        assertEquals(agents, rows(list));
    }

    @Test
    public void aRebuiltHotMomPageListsItsProductsOnce() throws Exception {
        // Stores a known screen width of 480 before the fragment is built.
        SharedPrefrencesTool.putInt(RuntimeEnvironment.getApplication(), "SCREEN_WIDTH_KEY", 480);
        HotMomFragment f = new HotMomFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The first load must finish before the rebuild; otherwise its reply could land after the
        // rebuild and be counted against the second load.
        waitUntil(() -> ((ListView) f.getView().findViewById(R.id.hotmom_commodity_listview)).getAdapter() != null);
        rebuild(f);
        ListView products = (ListView) f.getView().findViewById(R.id.hotmom_commodity_listview);
        waitUntil(() -> products.getAdapter() != null);
        // Three products after the rebuild means the list was not filled twice.
        assertEquals(3, products.getAdapter().getCount());
    }
}
