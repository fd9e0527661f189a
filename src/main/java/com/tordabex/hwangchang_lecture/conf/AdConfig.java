/*
 * Static fields that AdManager and the tests read and write; they go back to these values only
 * when the process starts again.
 */
package com.tordabex.hwangchang_lecture.conf;

/**
 * Counters and switches for the ads and the review prompt, kept for the life of the process.
 */
public class AdConfig {
    // category picks so far, and every how many picks a full-screen ad is due (above 0)
    public static int detailCount = 0;
    public static int adInterval = 3;
    // plays so far, and after how many plays a full-screen ad is due
    public static int playCount = 0;
    /**
     * AdManager.showMultiPlayAd sets playCount back to 0 whenever it shows an ad.
     */
    public static int multiPlayStep = 5;
    // the review prompt may show; a rewarded ad may pay out
    public static boolean reviewEnabled = true;
    public static boolean rewardEnabled = true;
}
