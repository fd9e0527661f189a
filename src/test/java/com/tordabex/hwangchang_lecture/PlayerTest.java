/*
 * Exercises the two player screens opened from the main list. A row whose image URL contains
 * "youtube" opens WebViewPlayActivity on an m.youtube.com watch page; any other row opens
 * VimeoVideoActivity on a bundled movie.html, which is handed the vimeo URL once it has loaded.
 * Every test starts StubServer, launches the main screen through TestSupport and drives the
 * players by calling their WebView and WebChromeClient callbacks through Robolectric shadows. It
 * then settles so that AsyncTask work and the main looper finish before asserting. Effects are
 * checked in preferences, the local database, toasts and the counts StubServer holds.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.menu;
import static com.tordabex.hwangchang_lecture.TestSupport.openRow;
import static com.tordabex.hwangchang_lecture.TestSupport.settle;
import static com.tordabex.hwangchang_lecture.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void startServers() throws Exception {
        // Runs before every test, because launching the main screen reads its list from
        // StubServer.
        StubServer.start();
    }

    private static Activity player(boolean youtube) throws Exception {
        // Opens a fresh main screen, taps its first YouTube row (true) or non-YouTube row (false),
        // and returns the player activity that the tap started.
        return openRow((MainActivity) launch().get(), youtube).get();
    }

    private static WebView web(Activity player) {
        return (WebView) player.findViewById(R.id.webView);
    }

    private static String text(Activity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Reads a string extra that the main list put on the player's Intent; the tests use these
     * extras as the expected lecture fields.
     */
    private static String extra(Activity player, String name) {
        return player.getIntent().getStringExtra(name);
    }

    private static void finishPage(Activity player) throws Exception {
        WebView web = web(player);
        // Robolectric never finishes a page load by itself, so the client's onPageFinished is
        // called with the last loaded URL and the work it triggers is settled.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
    }

    @Test
    public void youtubeLecture_playsItsWatchPage() throws Exception {
        Activity player = player(true);
        assertTrue(player instanceof WebViewPlayActivity);
        assertEquals("https://m.youtube.com/watch?v=" + extra(player, "v_id"), shadowOf(web(player)).getLastLoadedUrl());
        assertEquals(extra(player, "title"), player.getTitle().toString());
        // a redirect starts the page twice; once it finishes no spinner is left
        WebView web = web(player);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        finishPage(player);
        // ShadowDialog records every dialog shown so far, so a progress dialog left open by either
        // of the two starts would still report isShowing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void vimeoLecture_playsThroughMoviePage() throws Exception {
        Activity player = player(false);
        assertTrue(player instanceof VimeoVideoActivity);
        // The vimeo player first loads the asset page; only after that page finishes does it pass
        // in the player URL with a jsSendUrl script call, as checked below.
        assertEquals("file:///android_asset/movie.html", shadowOf(web(player)).getLastLoadedUrl());
        assertTrue(text(player, R.id.categories).contains(extra(player, "categories")));
        assertEquals(extra(player, "playNum"), text(player, R.id.playNum));
        assertEquals(extra(player, "favorNum"), text(player, R.id.favorNum));
        assertEquals(extra(player, "detail"), text(player, R.id.detail));
        finishPage(player);
        assertEquals("javascript:jsSendUrl('https://player.vimeo.com/video/" + extra(player, "v_id") + "')",
                shadowOf(web(player)).getLastLoadedUrl());
    }

    @Test
    public void aFinishedPage_countsAPlay() throws Exception {
        // AdConfig.playCount is static and outlives the activities, so it is reset so that the
        // count starts from zero.
        AdConfig.playCount = 0;
        MainActivity main = (MainActivity) launch().get();
        Activity player = openRow(main, false).get();
        // The server's play_num for this lecture is read before the page finishes, so the
        // increment can be checked exactly.
        int onServer = StubServer.lecture(extra(player, "b_no")).optInt("play_num");
        finishPage(player);
        assertEquals(1, FavorPrefs.getIntPref(player, "playCnt", 0));
        assertEquals(1, AdConfig.playCount);
        assertEquals(onServer + 1, StubServer.lecture(extra(player, "b_no")).optInt("play_num"));
        // The on-screen count is the Intent's playNum plus one; for example, an extra of "12" must
        // show "13".
        assertEquals(String.valueOf(Integer.parseInt(extra(player, "playNum")) + 1), text(player, R.id.playNum));
        // A YouTube lecture is then opened from the same main screen, and both the shared
        // preference and the static count reach 2, so both player kinds count a finished page.
        finishPage(openRow(main, true).get());
        assertEquals(2, FavorPrefs.getIntPref(player, "playCnt", 0));
        assertEquals(2, AdConfig.playCount);
    }

    @Test
    public void addFavorite_savesItAndCountsOnTheServer() throws Exception {
        Activity player = player(true);
        String bNo = extra(player, "b_no");
        int onServer = StubServer.lecture(bNo).optInt("favor_num");
        tapMenu(player, R.id.add_favorites);
        // Adding a favourite writes one black_tbl row with this b_no, raises favor_num on the
        // server by one and toasts the new total; for example, a favorNum of "7" toasts "8 명이 즐겨찾기
        // 하였습니다!".
        assertEquals(1, DatabaseUtils.queryNumEntries(new BlackDbHelper(player).getReadableDatabase(),
                "black_tbl", "b_no = ?", new String[]{bNo}));
        assertEquals(onServer + 1, StubServer.lecture(bNo).optInt("favor_num"));
        assertEquals((Integer.parseInt(extra(player, "favorNum")) + 1) + " 명이 즐겨찾기 하였습니다!", ShadowToast.getTextOfLatestToast());
        // The menu is read again after the tap: for a saved lecture, add_favorites is hidden and
        // added_favor is shown.
        Menu menu = menu(player);
        assertFalse(menu.findItem(R.id.add_favorites).isVisible());
        assertTrue(menu.findItem(R.id.added_favor).isVisible());
    }

    @Test
    public void detailDialog_showsZoomableImageDetailAndCounts() throws Exception {
        Activity player = player(true);
        tapMenu(player, R.id.detailV);
        // The detail menu item opens an AlertDialog whose custom view holds a zoomable
        // TouchImageView, the detail text and a visible play-info row.
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(view.findViewById(R.id.touchImg_alert) instanceof TouchImageView);
        assertEquals(extra(player, "detail"), ((TextView) view.findViewById(R.id.detail_alert)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.play_info).getVisibility());
        assertEquals(extra(player, "playNum"), ((TextView) view.findViewById(R.id.playNum)).getText().toString());
    }

    @Test
    public void textSize_isStoredAndUsedByTheVimeoDetail() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        ActivityController<? extends Activity> controller = openRow(main, false);
        tapMenu(controller.get(), R.id.textResize);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(20f, controller.get().getSharedPreferences("Options", 0).getFloat("textSize", 0), 0);
        TextView detail = (TextView) controller.get().findViewById(R.id.detail);
        // getTextSize returns pixels, so the expected size is 20 sp times scaledDensity.
        assertEquals(20f * detail.getResources().getDisplayMetrics().scaledDensity, detail.getTextSize(), 0.01);
        // OK with the bar left where it opened keeps the size, in either player
        for (boolean youtube : new boolean[]{false, true}) {
            Activity player = openRow(main, youtube).get();
            tapMenu(player, R.id.textResize);
            // The bar opens at the stored size, so pressing OK alone must leave textSize at 20 in
            // both players.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(20f, player.getSharedPreferences("Options", 0).getFloat("textSize", 0), 0);
        }
    }

    @Test
    public void shareVideo_namesTheLectureAndItsLink() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        for (boolean youtube : new boolean[]{true, false}) {
            Activity player = openRow(main, youtube).get();
            tapMenu(player, R.id.go_share_video);
            Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text.startsWith(extra(player, "title")));
            assertTrue(text.contains((youtube ? "https://www.youtube.com/watch?v=" : "https://vimeo.com/") + extra(player, "v_id")));
        }
    }

    @Test
    public void fullScreen_showsTheVideoViewAndGivesThePageBack() throws Exception {
        Activity player = player(true);
        WebChromeClient chrome = shadowOf(web(player)).getWebChromeClient();
        // Any View serves as the full-screen video; the callback only records whether the player
        // reported that the view was hidden.
        View video = new View(player);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // Showing places the video directly on the window's decor view and hides the WebView;
        // hiding detaches the video, shows the WebView again and calls onCustomViewHidden.
        assertSame(player.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, web(player).getVisibility());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web(player).getVisibility());
        assertTrue(hidden[0]);
    }

    /**
     * Builds a finger MotionEvent with one pointer per x,y pair in xy, with pointer ids 0 to n-1.
     * For example, touch(ACTION_MOVE, 50, 50, 300, 300) gives two pointers, at (50,50) and
     * (300,300). The down time is 0, the event time is the current uptime, and meta state,
     * buttons, edge flags and source are all 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pagerImage_aPinchZoomsAndATapOpensThePlayer() throws Exception {
        MainActivity main = (MainActivity) launch().get();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.vPager);
        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.touchImg);
        // Packs pointer index 1 into the bits above ACTION_POINTER_INDEX_SHIFT, so the action
        // refers to the second finger.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The pinch puts two fingers down at (100,100) and (200,200), moves them apart to (0,0)
        // and (400,400), then lifts them. The spread grows from about 141 px to about 566 px,
        // which zooms the image.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 200));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 300, 300));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 400, 400));
        image.dispatchTouchEvent(touch(secondUp, 0, 0, 400, 400));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
        settle();
        // A zoom leaves the image in MATRIX scale type, and the pinch must not count as a tap that
        // opens the player.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A single down and up at the same point is a tap, which must start the player.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
        settle();
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
