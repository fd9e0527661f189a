/*
 * Robolectric tests of the coin reward, the search paid for with a coin, the review prompt and the
 * ads on the main list, run against the local StubServer. Each test starts the server and turns
 * AdConfig's reward and review switches back on, because these static fields outlive a single test
 * in the same process. The assertions take the banner's getState string and an "AD" toast as the
 * signs that a banner loaded and that a full-screen ad was shown.
 */
package com.tordabex.hwangchang_lecture;

import static com.tordabex.hwangchang_lecture.TestSupport.launch;
import static com.tordabex.hwangchang_lecture.TestSupport.menu;
import static com.tordabex.hwangchang_lecture.TestSupport.settle;
import static com.tordabex.hwangchang_lecture.TestSupport.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.kakao.adfit.ads.ba.BannerAdView;
import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void startServers() throws Exception {
        StubServer.start();
        // A previous test may have used up the one reward, which leaves rewardEnabled false.
        AdConfig.rewardEnabled = true;
        AdConfig.reviewEnabled = true;
    }

    /**
     * Opens the coin dialog from the menu, taps its yes button, then lets pending work run.
     */
    private static void acceptReward(Activity main) throws Exception {
        tapMenu(main, R.id.obtain_s_coin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void earnASearchCoin_oneRewardAtATime() throws Exception {
        Activity main = launch().get();
        // With no coins the search action is hidden.
        assertFalse(menu(main).findItem(R.id.action_search).isVisible());
        acceptReward(main);
        assertEquals(1, FavorPrefs.getIntPref(main, "SearchCoin", 0));
        assertTrue(menu(main).findItem(R.id.action_search).isVisible());
        // A second accept on the same screen pays nothing: the count stays 1, because the first
        // accept cleared AdConfig.rewardEnabled.
        acceptReward(main);
        assertEquals(1, FavorPrefs.getIntPref(main, "SearchCoin", 0));
    }

    @Test
    public void searchByKeyword_spendsACoinAndListsMatches() throws Exception {
        FavorPrefs.putIntPref(RuntimeEnvironment.getApplication(), "SearchCoin", 1);
        ActivityController<? extends Activity> controller = launch();
        ((SearchView) menu(controller.get()).findItem(R.id.action_search).getActionView()).setQuery("과학", true);
        // Submitting the query runs the search; the stub server has six lectures whose title or
        // detail contain the word.
        settle();
        MainActivity main = (MainActivity) controller.get();
        assertEquals("과학", main.getTitle().toString());
        // The search spends the one coin.
        assertEquals(0, FavorPrefs.getIntPref(main, "SearchCoin", 0));
        assertEquals(6, main.contents.size());
        for (VideoItem item : main.contents) {
            assertTrue((item.getTitle() + item.getDetail()).contains("과학"));
        }
    }

    @Test
    public void reviewPrompt_atEveryTwentiethPlay_onReturn() throws Exception {
        // The stored play count decides the prompt: 21 is not a multiple of 20, so the first
        // return shows nothing, while 40 is, so the second return shows the review dialog.
        FavorPrefs.putIntPref(RuntimeEnvironment.getApplication(), "playCnt", 21);
        ActivityController<? extends Activity> controller = launch();
        // Pause, stop and restart stand for leaving the screen and coming back to it, which is
        // when the prompt is checked.
        controller.pause().stop().restart();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        FavorPrefs.putIntPref(controller.get(), "playCnt", 40);
        controller.pause().stop().restart();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.review_Title), shadowOf(review).getTitle());
    }

    @Test
    public void bannerAndFullScreenAd_onTheListScreens() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        // The banner is the first child of adLayout, put there by AdManager.loadAdFitBanner.
        BannerAdView banner = (BannerAdView) ((ViewGroup) controller.get().findViewById(R.id.adLayout)).getChildAt(0);
        assertEquals("loaded", banner.getState());
        // A count equal to the step makes a full-screen ad due on the next return.
        AdConfig.playCount = AdConfig.multiPlayStep;
        controller.pause().stop();
        // Stopping the screen pauses the banner as well.
        assertEquals("paused", banner.getState());
        controller.restart();
        assertEquals("AD", ShadowToast.getTextOfLatestToast());
        // Showing the ad sets the play count back to 0.
        assertEquals(0, AdConfig.playCount);
    }
}
