/*
 * Checks the home feed tab. It covers paging when the scroll view reaches its bottom, asking again
 * for a page that failed, and which screen each row opens for its flag. It also covers reloading
 * for the user's city on login, the banner gallery's ads and dot indicators, and a feed with no
 * banner. home() stores a width of 720 before building HomeActivity, feedTab() selects the third
 * tab and returns its fragment's view, and rows() counts the feed adapter, reporting zero while
 * none is set so waits can begin before the first reply. Feed content comes from StubServer
 * tables, which are emptied or seeded before home() where a test needs its own data.
 */
package com.velrivex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.activity.AppTest;
import com.velrivex.activity.R;
import com.velrivex.activity.activity.AdvertisementActivity;
import com.velrivex.activity.activity.BlurbActivity;
import com.velrivex.activity.activity.CommunityReplyListActivity;
import com.velrivex.activity.activity.EducationfordetailsActivity;
import com.velrivex.activity.activity.HomeActivity;
import com.velrivex.activity.activity.InsuranceDetailsActivity;
import com.velrivex.activity.activity.WeiZhanActivity;
import com.velrivex.activity.db.SharedPrefrencesTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

public class HomeFeedTest extends AppTest {

    /** Home as the app opens it (the splash has stored the screen width), on the home feed tab. */
    static View feedTab(HomeActivity home) {
        // The third button brings the home_communityfragment container to the front. Its fragment
        // already exists, so its view is returned at once.
        home.findViewById(R.id.home_radiobut3).performClick();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_communityfragment).getView();
    }

    static HomeActivity home() {
        SharedPrefrencesTool.putInt(RuntimeEnvironment.getApplication(), "SCREEN_WIDTH_KEY", 720);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static int rows(View feed) {
        ListView list = (ListView) feed.findViewById(R.id.frgment_homepager_listview);
        // No adapter counts as zero rows, so waits can run before the first reply sets one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Scrolls up, lets the screen lay out, then scrolls to the bottom, as a user reaching the end of the feed. */
    static void scrollToBottom(View feed) {
        View scroll = feed.findViewById(R.id.frgment_homepager_srcollview);
        // Returning to the top and letting 100 ms of looper time pass makes the jump to 100000,
        // well past any content, a fresh arrival at the bottom rather than a scroll that stays
        // put.
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scroll.scrollTo(0, 100000);
    }

    @Test
    public void feedLoadsAPageAtTheBottomAndEachRowOpensTheScreenOfItsFlag() throws Exception {
        // With blogs emptied and one post added, the first page holds one row, and each later
        // bottom adds one more, so rows count pages: 1 at start, then 2 to 5.
        StubServer.put(StubServer.store, "blogs", new JSONArray());
        JSONObject poster = account("13800000009", "pw", "乐乐", "2015-01-02");
        StubServer.table("blogs").put(StubServer.obj("id", "900", "user_id", poster.getString("id"), "sort_id", "1",
                "i_content", "宝宝今天会走路了", "i_pic", "/img/pic1.png", "otime", StubServer.now(), "zan_users", new JSONArray(), "is_top", "0"));
        final View feed = feedTab(home());
        waitUntil(() -> rows(feed) == 1);
        for (int n = 2; n <= 5; n++) {
            if (n == 3) { // a page that fails is asked for again at the next bottom
                StubServer.faults.put("/service.asmx/Show_Index_Info_New", "");
                scrollToBottom(feed);
                waitForToast("连接失败，请稍后再试！");
                // Clearing the fault before the next bottom lets the same page, the third, load
                // then.
                StubServer.faults.clear();
            }
            scrollToBottom(feed);
            final int want = n;
            waitUntil(() -> rows(feed) == want);
        }
        ListView list = (ListView) feed.findViewById(R.id.frgment_homepager_listview);
        // screens and ids are parallel: row i must start screens[i] with ID_KEY ids[i]. Row 0, the
        // seeded post, opens its replies without an ID_KEY.
        Class<?>[] screens = {CommunityReplyListActivity.class, InsuranceDetailsActivity.class, EducationfordetailsActivity.class,
                BlurbActivity.class, WeiZhanActivity.class};
        // each row opens the item it names: 宝宝健康保障计划, 亲子早教中心, 益智积木套装, 张敏's 育儿顾问微站
        String[] ids = {null, "4", "5", "1", "4"};
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (i == 0) {
                assertEquals("宝宝今天会走路了", ((TextView) row.findViewById(R.id.homeitem_content_text)).getText().toString());
            }
            row.findViewById(R.id.homepager_item_imagelayout).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("ID_KEY"));
        }
    }

    @Test
    public void loginReloadsTheFeedForTheUsersCityWithoutRepeatingTheBanner() throws Exception {
        // The city is set on the stub's account record itself, so after login the feed is
        // requested for 北京.
        account("13800000010", "pw", "北北", "2015-01-02").put("city", "北京");
        HomeActivity home = home();
        final View feed = feedTab(home);
        waitUntil(() -> rows(feed) == 1);
        scrollToBottom(feed);
        waitUntil(() -> rows(feed) == 2);
        // Login resets the feed to its first page, so rows drop back from 2 to 1.
        login("13800000010", "pw");
        waitUntil(() -> rows(feed) == 1);
        // the 大连 items are gone: the second page is the product, not the 大连 school
        scrollToBottom(feed);
        waitUntil(() -> rows(feed) == 2);
        ListView list = (ListView) feed.findViewById(R.id.frgment_homepager_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.homepager_item_imagelayout).performClick();
        assertEquals(BlurbActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the banner now holds the one ad for all cities, so every slot opens its pictures
        Gallery gallery = (Gallery) feed.findViewById(R.id.interface_banner_gallery);
        for (int i = 0; i < 3; i++) {
            gallery.getAdapter().getView(i, null, gallery).performClick();
            assertEquals(AdvertisementActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void bannerAdWithPicturesOpensThemAndOneWithoutOpensTheTradePage() throws Exception {
        HomeActivity home = home();
        final View feed = feedTab(home);
        waitUntil(() -> rows(feed) == 1);
        Gallery gallery = (Gallery) feed.findViewById(R.id.interface_banner_gallery);
        // Slot 0 is the ad with pictures. It opens AdvertisementActivity with its title and a
        // two-picture list, and its back label closes the screen.
        gallery.getAdapter().getView(0, null, gallery).performClick();
        AdvertisementActivity ad = (AdvertisementActivity) follow(home);
        assertEquals("春季早教体验课", ((TextView) ad.findViewById(R.id.advertisement_title)).getText().toString());
        assertEquals(2, ((ListView) ad.findViewById(R.id.advertisement_list)).getAdapter().getCount());
        ad.findViewById(R.id.advertisementa_break_text).performClick();
        assertTrue(ad.isFinishing());

        // Slot 1 is the ad without pictures. Its click ends in a toast that the wait checks only
        // by its 失败 prefix.
        gallery.getAdapter().getView(1, null, gallery).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("失败"));
    }

    @Test
    public void noBannerAndAnItemWithoutPicturesStillShowTheFeed() throws Exception {
        // With banner_ads and blogs emptied, the only item left is the seeded school entry, which
        // has no picture. The feed must still show it, with an empty banner.
        StubServer.put(StubServer.store, "banner_ads", new JSONArray());
        StubServer.put(StubServer.store, "blogs", new JSONArray());
        StubServer.table("index_items").put(StubServer.obj("common_flag", "3", "id", "5", "i_name", "亲子早教中心", "i_content", "本周活动预告",
                "city", "", "i_pic", "", "i_face", "/img/face2.png", "quan_name", "早教机构", "quan_logo", "", "otime", StubServer.now()));
        final View feed = feedTab(home());
        final ListView list = (ListView) feed.findViewById(R.id.frgment_homepager_listview);
        waitUntil(() -> list.getAdapter() != null);
        // Idling after the adapter appears lets any pending banner reply be handled before the
        // gallery and rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Gallery) feed.findViewById(R.id.interface_banner_gallery)).getCount());
        assertEquals(1, rows(feed));
        assertEquals("本周活动预告", text(list.getAdapter().getView(0, null, list), R.id.homeitem_content_text));
    }

    @Test
    public void refreshRebuildsTheBannerDots() throws Exception {
        HomeActivity home = home();
        final View feed = feedTab(home);
        waitUntil(() -> rows(feed) == 1);
        final ViewGroup dots = (ViewGroup) feed.findViewById(R.id.interface_ll_focus_indicator_container);
        // Two banner ads give two dots. After one ad is removed and a refresh is run, exactly one
        // dot must remain, so the dots are rebuilt, not appended to.
        assertEquals(2, dots.getChildCount());
        StubServer.table("banner_ads").remove(1);
        // The same refresh broadcast that the early-education tab reacts to reloads both the
        // banner and the feed here.
        home.sendBroadcast(new Intent("com.everyday.teach.refresh"));
        waitUntil(() -> dots.getChildCount() == 1 && rows(feed) == 1);
    }
}
