/*
 * Opens the mom-and-baby tab of HomeActivity and checks its two pager pages against StubServer.
 * The parent-child page is MomBabyQZFragment and the insurance-activity page is MomBabyBXFragment.
 * fragment() finds a page by class among the tab's child fragments, and page() returns that page's
 * list. Rows are seeded into the "activities" table before the tab is built. Faults are set on
 * LIST, the list path, to make single pages fail or be refused before the next pull is checked.
 */
package com.velrivex.activity.fragment;

import static com.velrivex.activity.ActivitiesTest.footer;
import static com.velrivex.activity.ListHelp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.BXHuoDongItemActivity;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** The mom-and-baby tab (MomBabyFragment in Home): parent-child activities and insurance activities of the city. */
public class MomBabyTabTest extends AppTest {

    /**
     * The view is looked up on every call; after a rebuild, a new call returns the new list, not
     * the old one.
     */
    static ListView page(MomBabyFragment tab, Class<?> kind) {
        return (ListView) fragment(tab, kind).getView().findViewById(R.id.insure_list_listview);
    }

    static Fragment fragment(MomBabyFragment tab, Class<?> kind) {
        // Returns the first child that is an instance of kind, so a subclass would also match.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + kind);
    }

    static MomBabyFragment tab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // home_radiobut4 selects the tab; idling lets the fragment transaction it posts complete
        // before the lookup.
        home.findViewById(R.id.home_radiobut4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if another fragment sits in that container.
        return (MomBabyFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_hotmomnewfragment);
    }

    /**
     * The key under which faults for the activity list are set and removed.
     */
    static final String LIST = "/service.asmx/Show_LamajieMore_New";

    @Test
    public void bothPagesListTheCitysActivitiesAndLoadMore() throws Exception {
        // Nine extra activities with sort "6" in 大连, with ids "100" to "108" and names "讲座0" to
        // "讲座8".
        for (int i = 0; i < 9; i++) {
            StubServer.table("activities").put(StubServer.obj("id", "10" + i, "sort", "6", "name", "讲座" + i, "city", "大连",
                    "end", "2030-01-01 10:00:00", "pic", "/img/pic2.png"));
        }
        account("13800000001", "pw1", "豆豆", "2015-01-02");
        login("13800000001", "pw1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_radiobut4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MomBabyFragment tab = (MomBabyFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_hotmomnewfragment);
        // The title shows the city; the rows below are expected to be from 大连 as well.
        assertEquals("大连", ((TextView) tab.getView().findViewById(R.id.tv_title_city)).getText().toString());

        ListView qz = page(tab, MomBabyQZFragment.class);
        waitUntil(() -> rows(qz) == 2);
        assertEquals("周末亲子手工课", text(row(qz, 0), R.id.tv_huodong_name));
        assertEquals("大连", text(row(qz, 0), R.id.tv_huodong_city));

        tab.getView().findViewById(R.id.btn_myhd).performClick();
        // btn_myhd moves the pager to item 1, the insurance-activity page.
        assertEquals(1, ((ViewPager) tab.getView().findViewById(R.id.vp_hotmam)).getCurrentItem());
        ListView bx = page(tab, MomBabyBXFragment.class);
        // The first page holds ten rows, so not all of the sort-6 activities arrive at once.
        waitUntil(() -> rows(bx) == 10);
        assertEquals("宝宝保险知识讲座", text(row(bx, 0), R.id.tv_huodong_name));
        StubServer.faults.put(LIST, ""); // page 2 fails, then is asked for again
        loadMore(bx);
        waitForToast("连接失败，请稍后再试！");
        StubServer.faults.remove(LIST);
        loadMore(bx);
        // One more row after the retry: the eleventh activity, "讲座8", came with page two.
        waitUntil(() -> rows(bx) == 11);
        assertEquals("讲座8", text(row(bx, 10), R.id.tv_huodong_name));

        click(bx, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BXHuoDongItemActivity.class.getName(), detail.getComponent().getClassName());
        // The first row carries id "3", sort "6" and its end time formatted as "yyyy/MM/dd
        // HH:mm:ss".
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("6", detail.getStringExtra("sort"));
        assertEquals("2030/05/20 18:00:00", detail.getStringExtra("time"));
    }

    @Test
    public void parentChildPageAsksForAFailedPageAgainStartsAtPageOneWhenRebuiltAndStopsOnARefusal() throws Exception {
        // Twenty-five parent-child activities (sort "3"), more than one page holds.
        for (int i = 0; i < 25; i++) {
            StubServer.table("activities").put(StubServer.obj("id", "10" + i, "sort", "3", "name", "亲子课" + i, "city", "大连",
                    "end", "2030-01-01 10:00:00", "pic", "/img/pic2.png"));
        }
        MomBabyFragment tab = tab();
        ListView qz = page(tab, MomBabyQZFragment.class);
        // This page shows twenty rows per page.
        waitUntil(() -> rows(qz) == 20);
        StubServer.faults.put(LIST, "");
        loadMore(qz);
        // The footer returns to "加载更多" after the failure, so another pull is possible.
        waitUntil(() -> "加载更多".equals(footer(qz)));
        StubServer.faults.remove(LIST);
        loadMore(qz);
        // Twenty-eight rows means page two was fetched once after the failure and nothing was
        // duplicated.
        waitUntil(() -> rows(qz) == 28);

        Fragment f = fragment(tab, MomBabyQZFragment.class); // its view is rebuilt, as a pager does
        FragmentManager fm = tab.getChildFragmentManager();
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        ListView again = page(tab, MomBabyQZFragment.class);
        // After the rebuild, the list starts again from page one with twenty rows, headed by the
        // seeded "周末亲子手工课".
        waitUntil(() -> rows(again) == 20);
        assertEquals("周末亲子手工课", text(row(again, 0), R.id.tv_huodong_name));

        // A non-empty fault text stands for a refusal by the server rather than a failed
        // connection.
        StubServer.faults.put(LIST, "系统繁忙");
        loadMore(again);
        waitUntil(() -> "加载更多".equals(footer(again)));
    }
}
