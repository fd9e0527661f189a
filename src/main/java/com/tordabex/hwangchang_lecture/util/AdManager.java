/*
 * Keeps one full-screen ad and one rewarded ad in static fields, which initAppLovin and initAds
 * must create first. Until then showDetailAd and showMultiPlayAd skip the ad, and the yes button
 * of the reward dialog does nothing. The counters and switches tested here live in AdConfig. A
 * reward adds one to the "SearchCoin" count in FavorPrefs and rebuilds the options menu of the
 * activity that asked for it.
 */
package com.tordabex.hwangchang_lecture.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.kakao.adfit.ads.ba.BannerAdView;
import com.tordabex.hwangchang_lecture.R;
import com.tordabex.hwangchang_lecture.conf.AdConfig;

import adnetwork.FullScreenAd;

/**
 * The app's ads: the banner of the list screens, a full-screen ad when the counters say one is
 * due, and the rewarded ad that buys a search coin.
 */
public class AdManager {

    /**
     * Replaced by each init call, so the ads created last are the ones shown.
     */
    private static FullScreenAd fullScreenAd;
    private static FullScreenAd rewardedAd;

    // Puts a banner into the screen's ad place and loads it; null when the screen has no place.
    public static BannerAdView loadAdFitBanner(Activity activity) {
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        // Screens without an adLayout get no banner, and callers must handle the null.
        if (adLayout == null) {
            return null;
        }
        BannerAdView bannerAd = new BannerAdView(activity);
        adLayout.addView(bannerAd);
        bannerAd.loadAd();
        return bannerAd;
    }

    // Sets up the full-screen ad; showNow shows one at once.
    public static void initAppLovin(Activity activity, boolean showNow) {
        fullScreenAd = new FullScreenAd(activity, false);
        if (showNow) {
            fullScreenAd.show(null);
        }
    }

    // Sets up the rewarded ad.
    public static void initAds(Activity activity) {
        rewardedAd = new FullScreenAd(activity, true);
    }

    public static void showRewardDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("검색 코인");
        builder.setMessage("광고를 보시면 검색 코인 1개를 드립니다. 보시겠습니까?");
        builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One reward at a time: rewardEnabled comes back when a list screen restarts.
                if (rewardedAd == null || !AdConfig.rewardEnabled) {
                    return;
                }
                // Cleared before the ad shows, so a second yes, during the first ad or after it,
                // pays nothing; AdsTest checks that the count stays at 1.
                AdConfig.rewardEnabled = false;
                rewardedAd.show(new FullScreenAd.RewardListener() {
                    @Override
                    public void onRewarded() {
                        // Read and then written back plus one, so coins add up: a count of 2
                        // becomes 3, and a missing key starts from 0.
                        FavorPrefs.putIntPref(activity, "SearchCoin", FavorPrefs.getIntPref(activity, "SearchCoin", 0) + 1);
                        // The menu is rebuilt so that items depending on the coin count, such as
                        // the search action, can change.
                        activity.invalidateOptionsMenu();
                    }
                });
            }
        });
        builder.setNegativeButton("아니오", null);
        builder.show();
    }

    // A full-screen ad every adInterval category picks; then the review prompt, if one is due.
    public static void showDetailAd(Activity activity) {
        // detailCount > 0 keeps the ad off before any pick; with adInterval 3 it shows on counts
        // 3, 6, 9 and so on.
        if (fullScreenAd != null && AdConfig.detailCount > 0 && AdConfig.detailCount % AdConfig.adInterval == 0) {
            fullScreenAd.show(null);
        }
        AppUtils.maybeShowReview(activity);
    }

    // A full-screen ad once multiPlayStep plays have been counted since the last one.
    public static void showMultiPlayAd(Activity activity) {
        if (fullScreenAd != null && AdConfig.playCount >= AdConfig.multiPlayStep) {
            // Reset before the ad is shown, so the next ad needs a fresh run of plays: with a step
            // of 5, a count of 5 or more shows one and starts again from 0.
            AdConfig.playCount = 0;
            fullScreenAd.show(null);
        }
    }
}
