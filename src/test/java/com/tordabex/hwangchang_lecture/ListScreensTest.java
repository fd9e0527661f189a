/*
 * Robolectric tests of the list screens against the local StubServer. They cover the first load of
 * ten lectures and five categories, paging by ten on scroll, a failed first load and a failed
 * later page, and how strict the JSON parser is. They also cover the category pick, the popular
 * and new screens, the reset after an hour away, pressing back twice, and the share, rate and
 * store intents. rows and pages count the ListView and the ViewPager, so each check covers both
 * the list and the thumbnail pager. Each test starts the server itself; some set static AdConfig
 * fields or shared preferences first, and these stay set for the rest of the process.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.next;
import static com.tordabex.hwangchang_lecture.TestSupport.scrollToEnd;
import static com.tordabex.hwangchang_lecture.TestSupport.settle;
import static com.tordabex.hwangchang_lecture.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.conf.GlobalObject;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.parser.JsonParser;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void startServers() throws Exception {
        StubServer.start();
    }

    /**
     * The main, popular and new screens all use the searchlist and vPager ids, so these helpers
     * work on any of them.
     */
    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.searchlist)).getAdapter().getCount();
    }

    private static int pages(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.vPager)).getAdapter().getCount();
    }

    @Test
    public void openTheApp_listsTenLecturesAndFetchesCategories() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity main = controller.get();
        // The first page holds ten lectures, shown both as rows and as pager pages.
        assertEquals(10, rows(main));
        assertEquals(10, pages(main));
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        // The five categories the stub server lists are stored in GlobalObject.
        assertEquals(5, ((GlobalObject) main.getApplication()).getCategories().size());
        // turning the phone keeps the list
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Pending work finishes before the count, so any reload after the turn would show here.
        settle();
        assertEquals(10, rows(controller.get()));
    }

    @Test
    public void noConnection_toastsAndCloses() throws Exception {
        // With the server down, the first load fails.
        StubServer.stop();
        Activity main = launch().get();
        assertEquals(main.getString(R.string.NetworkUnstable_AlertMessage), ShadowToast.getTextOfLatestToast());
        // The screen shows the network message and finishes instead of showing an empty list.
        assertTrue(main.isFinishing());
    }

    @Test
    public void scrollingToTheEnd_appendsTheNextTen() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        // Scrolling to the end fetches the second page: 10 plus 10 gives 20 in both views.
        scrollToEnd(main);
        assertEquals(20, rows(main));
        assertEquals(20, pages(main));
        // The popular and new screens page the same way.
        for (int menuId : new int[]{R.id.popular_contents, R.id.new_contents}) {
            tapMenu(main, menuId);
            Activity screen = next(main).get();
            scrollToEnd(screen);
            assertEquals(20, rows(screen));
            assertEquals(20, pages(screen));
        }
    }

    @Test
    public void aFailedPage_stopsPaging() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        // The stub server is stopped and a local server answers every request with 200 and a
        // nine-byte body that is not JSON, so the next page fails to parse.
        StubServer.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not json!".getBytes());
            exchange.close();
        });
        broken.start();
        try {
            scrollToEnd(main);
        } finally {
            broken.stop(0);
        }
        // The failed page adds nothing and removes the list's scroll listener, so no more pages
        // are asked for.
        assertEquals(10, rows(main));
        assertNull(ReflectionHelpers.getField(main.findViewById(R.id.searchlist), "mOnScrollListener"));
    }

    @Test
    public void parser_rejectsAnObjectWithAMissingKey() {
        JsonParser parser = new JsonParser(RuntimeEnvironment.getApplication());
        // A video object without one of the expected keys makes the whole parse return null, not a
        // shorter list, and the same holds for categories; an empty array gives an empty list, not
        // null.
        assertNull(parser.parseVideoList("[{\"b_no\":\"1\",\"title\":\"no other keys\"}]"));
        assertNull(parser.parseAdList("[{\"no\":\"1\",\"category\":\"x\"}]"));
        assertEquals(0, parser.parseVideoList("[]").size());
    }

    @Test
    public void pickACategory_listsOnlyItsLectures() throws Exception {
        // Reset, because the static count may still hold a value from another test in the process.
        AdConfig.detailCount = 0;
        ActivityController<? extends Activity> controller = launch();
        tapMenu(controller.get(), R.id.go_category);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog item is found by its label, so the test does not depend on the order in which
        // the server lists the categories.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("과학"));
        settle();
        MainActivity main = (MainActivity) controller.get();
        assertEquals("과학", main.getTitle().toString());
        // The stub server has six lectures in this category, and each carries the category's name
        // in categories.
        assertEquals(6, main.contents.size());
        for (VideoItem item : main.contents) {
            assertEquals("과학", item.getCategories());
        }
        // a pick that a full-screen ad is due on shows the ad and still lists the pick
        AdConfig.detailCount = AdConfig.adInterval - 1;
        tapMenu(controller.get(), R.id.go_category);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("역사"));
        settle();
        // The "AD" toast shows the full-screen ad ran, and the title shows the pick was still
        // listed.
        assertEquals("AD", ShadowToast.getTextOfLatestToast());
        assertEquals("역사", controller.get().getTitle().toString());
    }

    @Test
    public void popularAndNewMenus_openTheirLists() throws Exception {
        Activity main = launch().get();
        tapMenu(main, R.id.popular_contents);
        Activity popular = next(main).get();
        // Each menu item opens its own activity, with its own title and a first page of ten.
        assertTrue(popular instanceof PopularActivity);
        assertEquals("인기 특강", popular.getTitle().toString());
        assertEquals(10, rows(popular));
        tapMenu(main, R.id.new_contents);
        Activity fresh = next(main).get();
        assertTrue(fresh instanceof NewContentsActivity);
        assertEquals("새로운 특강", fresh.getTitle().toString());
        assertEquals(10, rows(fresh));
    }

    @Test
    public void afterAnHourAway_backToTheStart() throws Exception {
        GlobalObject app = (GlobalObject) RuntimeEnvironment.getApplication();
        // A saved category pick together with loadMode 1 sets up a return to a category list.
        app.getSharedPreferences("Options", 0).edit().putString("Category", "과학").putString("Category_No", "3").commit();
        app.setLoadMode(1);
        // 3700 seconds is just over an hour, so every check against startTime sees more than an
        // hour gone.
        long anHourAgo = System.currentTimeMillis() - 3700 * 1000L;
        // a cold start an hour after the last stop loads once, and a screen opened after an hour
        // on the main list stays open
        FavorPrefs.putLongPref(app, "startTime", anHourAgo);
        ActivityController<? extends Activity> controller = launch();
        // The cold start still shows the saved category.
        assertEquals("과학", controller.get().getTitle().toString());
        ActivityController<? extends Activity> popular = null;
        for (int menuId : new int[]{R.id.new_contents, R.id.popular_contents}) {
            // startTime is set back before each menu tap, so each new screen opens after an hour
            // and must stay open.
            FavorPrefs.putLongPref(app, "startTime", anHourAgo);
            tapMenu(controller.get(), menuId);
            popular = next(controller.get());
            assertFalse(popular.get().isFinishing());
        }
        controller.pause().stop();
        popular.pause().stop();
        // Set back again while both screens are stopped, so the restart finds an hour passed.
        FavorPrefs.putLongPref(app, "startTime", anHourAgo);
        popular.restart();
        // The restarted popular screen closes itself after the hour away.
        assertTrue(popular.get().isFinishing());
        controller.restart().resume();
        settle();
        // The main screen goes back to its first, random list, titled with the app name.
        assertEquals(app.getString(R.string.app_name), controller.get().getTitle().toString());
    }

    @Test
    public void backTwice_leaves() throws Exception {
        Activity main = launch().get();
        main.onBackPressed();
        // The first back press only warns with a toast.
        assertEquals("Please press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        // The second press kills the process rather than only finishing the activity.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void shareAndRateTheApp_sendTheirIntents() throws Exception {
        Activity main = launch().get();
        tapMenu(main, R.id.go_share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the real one is the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.tordabex.hwangchang_lecture"));
        tapMenu(main, R.id.go_rate);
        assertEquals("market://details?id=com.tordabex.hwangchang_lecture",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLinks_openTheMarket() throws Exception {
        Activity main = launch().get();
        // Each store menu item opens a market link, matched to links by position.
        int[] items = {R.id.go_gaya, R.id.go_blackshoes, R.id.go_blurzzar, R.id.go_northbeauty};
        String[] links = {"details?id=com.example.gaya", "details?id=com.example.black_shoes",
                "search?q=pub:ExampleDeveloper", "details?id=com.example.north_beauty"};
        for (int i = 0; i < items.length; i++) {
            tapMenu(main, items[i]);
            assertEquals("market://" + links[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
        // openProApp is called directly, not through a menu, and opens the store page of the pro
        // package.
        AppUtils.openProApp(main, false);
        assertEquals("market://details?id=com.tordabex.hwangchang_lecture_pro", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
