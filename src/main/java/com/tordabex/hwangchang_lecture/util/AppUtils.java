/*
 * Static helpers for an Android video-lecture app: deleting rows from the favorites table,
 * starting player and detail screens with their intent extras, share and store intents, dialog
 * dismissal, a blocking connectivity check, screen size, and a review prompt. Several helpers call
 * one another. setupFab leads to openMultiDetail or restartApp, maybeShowReview leads to
 * showReviewDialog and then rateApp, and dismissDialogIfAttached ends in dismissSafely.
 * hasInternet runs an InternetChecker thread and waits for it. The only state is the static
 * marketUrlPrefix, shared by three store openers, and AdConfig.reviewEnabled, which
 * maybeShowReview reads and clears.
 */
package com.tordabex.hwangchang_lecture.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.tordabex.hwangchang_lecture.DetailMultiActivity;
import com.tordabex.hwangchang_lecture.FavorActivity;
import com.tordabex.hwangchang_lecture.MainActivity;
import com.tordabex.hwangchang_lecture.R;
import com.tordabex.hwangchang_lecture.VimeoVideoActivity;
import com.tordabex.hwangchang_lecture.WebViewPlayActivity;
import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class AppUtils {

    /**
     * Passing "1" as the where clause matches every row of black_tbl and makes delete report how
     * many rows were removed. The toast appears only for a nonzero count, so an already empty
     * table returns 0 silently. The database is closed before the count is returned.
     */
    public static int clearBlackList(BlackDbHelper bdHelper, final Context context){
        SQLiteDatabase mdb = bdHelper.getWritableDatabase();
        int blackCount = mdb.delete("black_tbl", "1", null);

        if (blackCount>0) {
            Toast.makeText(context, "즐겨찾기가 모두 삭제되었습니다! "+blackCount, Toast.LENGTH_SHORT).show();
        }
        mdb.close();
        return blackCount;
    }

    /**
     * The b_no value is bound as a selection argument rather than concatenated into SQL. The count
     * is usually 0 or 1 but can be higher if b_no repeats. video_title appears only in the toast
     * text, shown when something was deleted.
     */
    public static int removeFromBlackList(BlackDbHelper bdHelper, final Context context, String b_no, String video_title){
        int count=0;

        SQLiteDatabase mdb = bdHelper.getWritableDatabase();
        count = mdb.delete("black_tbl", "b_no = ?", new String[]{b_no});
        if (count>0) {
            Toast.makeText(context, video_title + " 즐겨찾기에서 삭제되었습니다!", Toast.LENGTH_SHORT).show();
        }
        mdb.close();
        return count;
    }



    /**
     * With CLEAR_TOP plus SINGLE_TOP, an existing FavorActivity in the task has the activities
     * above it finished and receives this intent through onNewIntent instead of being recreated.
     */
    public static void openFavorites(final Activity activity){
        Intent intent = new Intent(activity, FavorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }


    /**
     * Turning off the built-in title first keeps it from showing alongside the custom view
     * inflated from R.layout.actionbar_title. Tapping that title finishes the activity, acting as
     * a back action.
     */
    public static void setupActionBar(final Activity activity, ActionBar actObj, String title){

        actObj.setDisplayShowTitleEnabled(false);
        actObj.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar_title, null);
        TextView actTitle = customView.findViewById(R.id.actionbarTitle);
        actTitle.setText(title);
        actTitle.setTextColor(Color.WHITE);

        actTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        actObj.setCustomView(customView);
    }

    public static void shareVideo(final Activity activity, String vTitle, String videoId, String appType){
        // marketLink is only printed; the shared text uses webMarket.
        String marketLink = "market://details?id=" + activity.getPackageName();
        System.out.println("market_link : " + marketLink);

        String webMarket = "https://play.google.com/store/apps/details?id=" +activity.getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT,
                "『" + activity.getString(R.string.app_name) + "』" + "에서 '" + vTitle + "' 보기");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String vFullLink;

        if(appType.equals("vimeo")){
            vFullLink = "https://vimeo.com/"+ videoId;
        }else{
            vFullLink = "https://www.youtube.com/watch?v=" + videoId;
        }
        intent.putExtra(Intent.EXTRA_TEXT, vTitle + "\n" + vFullLink + "\n\n\n"
                + activity.getString(R.string.shareMessage) + "\n" + webMarket);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Share via..."));
    }

    /**
     * A layout without R.id.fab makes this a no-op. The list is captured by reference, so its
     * contents at click time decide between the two branches.
     */
    @SuppressLint("RestrictedApi")
    public static void setupFab(final Activity activity, final ArrayList<VideoItem> vItemList) {
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        if(fab!=null) {
            fab.setVisibility(View.VISIBLE);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (vItemList != null && !vItemList.isEmpty()) {

                        // Order 1 means the filtered list is passed without reversal.
                        openMultiDetail(activity, vItemList, 1);

                    } else {
                        // A null or empty list means there is nothing to play, so the whole app is
                        // restarted.
                        restartApp(activity);
                    }
                }
            });
        }
    }



    /**
     * Opens the multi-video detail activity with the YouTube items of the list
     * @param orderColumn: display order. 2 reverses the list
     **/
    public static void openMultiDetail(Activity activity, ArrayList<VideoItem> videoItems, int orderColumn){
        ArrayList<VideoItem> youtubeItems = new ArrayList<VideoItem>();

        // Keeps only items whose image URL contains "youtube", preserving their order. getImgUrl
        // must not return null, or contains throws. If nothing matches, the activity still starts,
        // with an empty list.
        for(int i=0; i < videoItems.size(); i++){

            String img_site = videoItems.get(i).getImgUrl();
            VideoItem vItem = videoItems.get(i);
            if(img_site.contains("youtube")){
                youtubeItems.add(vItem);
            }
        }

        // Reversal happens after filtering, so kept items A, B, C arrive as C, B, A. Any other
        // orderColumn value keeps the original order and is forwarded unchanged.
        if(orderColumn == 2){//reverse ArrayList
            Collections.reverse(youtubeItems);
        }

        Intent intent = new Intent(activity, DetailMultiActivity.class);
        // An ArrayList resolves to the Serializable overload of putExtra, so every VideoItem in it
        // must be serializable when the intent is sent.
        intent.putExtra("arrList", youtubeItems);
        intent.putExtra("orderColumn", orderColumn);

        // To clean up all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }

    /**
     * Opens a detail activity for the video clicked by user
     * @param videoItems  ArrayList<VideoItem>
     * @param position  Current pager position
     * @param fragType  From which tab the video was clicked
     **/
    public static void openDetail(Activity activity, final ArrayList<VideoItem> videoItems, int position, int fragType){
        // An invalid position throws IndexOutOfBoundsException before any intent is built.
        VideoItem vItem = videoItems.get(position);

        String youtube_id = vItem.getVideoId();
        String b_no = vItem.getBNo();
        String title = vItem.getTitle();
        String categories = vItem.getCategories();
        String gallery_url = vItem.getImgUrl();
        String detail = vItem.getDetail();

        Intent intent = new Intent(activity, WebViewPlayActivity.class);
        intent.putExtra("b_no", b_no);
        intent.putExtra("v_id", youtube_id);
        intent.putExtra("title", title);
        intent.putExtra("detail", detail);
        intent.putExtra("categories", categories);
        intent.putExtra("imgUrl", gallery_url);

        // The receiver gets either the favor flag or the two count strings, never both. Any
        // fragType other than 1 takes the count branch.
        if(fragType==1) {
            intent.putExtra("favor", 1);//determines whether user clicked on favorites screen
        }
        else {
            String str_playNum = vItem.getPlayNum();
            String str_favorNum = vItem.getFavorNum();
            intent.putExtra("playNum", str_playNum);
            intent.putExtra("favorNum", str_favorNum);
        }

        // To clean up all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }



    public static void openProApp(final Activity activity, final boolean useOnesto) {
        String marketLink = "";
        String webMarket = "https://onesto.re/" + "ONESTORE_APP_ID";
        if(useOnesto){
            marketLink = webMarket;
        }else {
            marketLink = "market://details?id=" + activity.getPackageName()+"_pro";
            System.out.println("market_link : " + marketLink);
        }
        Uri uriUrl = Uri.parse(marketLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        activity.startActivity(intent);
    }


    /**
     * Any exception from dismiss is swallowed, such as a window that is no longer attached. A null
     * dialog fails the same way and is ignored too.
     */
    public static void dismissSafely(final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            // Fail silently
        }
    }

    /**
     * makeRestartActivityTask builds an intent that clears the task and starts the launcher
     * activity. The start request must be issued before exit(0) ends the process, which is why the
     * order matters. getLaunchIntentForPackage returning null would throw here.
     */
    public static void restartApp(Context context)
    {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Each of the four ids must exist in the inflated menu, since findItem returns null for a
     * missing id and setVisible would then throw.
     */
    public static void hideOtherAppItems(Menu menu){
        menu.findItem(R.id.go_blackshoes).setVisible(false);
        menu.findItem(R.id.go_northbeauty).setVisible(false);
        menu.findItem(R.id.go_gaya).setVisible(false);
        menu.findItem(R.id.go_blurzzar).setVisible(false);
    }

    /**
     * Neither stream is closed here; the caller owns both. An exception ends the copy and reaches
     * the caller, so partial output is never taken as whole.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        try {
            // Copies in 1024-byte chunks until read returns -1 at end of stream. Only bytesRead
            // bytes are written, because the last chunk is usually partial.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            // Wrapping in an unchecked RuntimeException keeps IOException out of the method
            // signature.
            throw new RuntimeException(e);
        }
    }


    /**
     * Thread that makes one HTTP request and stores the outcome in connected, which stays false
     * unless a reply arrives. hasInternet reads the field only after join, and join makes the
     * write visible to the reading thread.
     */
    private static class InternetChecker extends Thread {
        private boolean connected;
        private String url;

        public InternetChecker(String url) {
            this.url = url;
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public void run() {
            HttpURLConnection urlc = null;
            try {
                urlc = (HttpURLConnection) (new URL(url).openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                // The 1000 ms limit covers only the connection attempt. No read timeout is set, so
                // getResponseCode can wait longer.
                urlc.setConnectTimeout(1000);
                urlc.connect();

                // 204 No Content means the connectivity check succeeded
                connected = urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            } catch (Exception e) {
                e.printStackTrace();
                connected = false;
            }
            // Placed outside the try so the connection is released after both success and failure.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    /**
     * @return true if there is Internet
     */

    public static boolean hasInternet() {

        // Starting the thread and joining at once keeps network I/O off the calling thread, while
        // the caller still blocks until the check ends. Only a 204 reply counts as connected; a
        // 200 from a captive portal or a redirect gives false.
        String CONNECTIVITY_CHECK_URL = "https://clients3.google.com/generate_204";
        InternetChecker checker = new InternetChecker(CONNECTIVITY_CHECK_URL);
        checker.start();
        try {
            checker.join();
            // If join is interrupted, the catch logs the exception and the method falls through to
            // false.
            return checker.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = w.getDefaultDisplay();

        // Newer APIs fill a Point with the default display size in pixels; older ones use the
        // per-axis getter.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            d.getSize(size);
            return size.y;
        } else {
            return d.getHeight();
        }

    }

    /**
     * The calling activity is finished explicitly, so it is removed even when it does not sit
     * above MainActivity in the stack.
     */
    public static void goToMain(final Activity activity){
        Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
        // To clean up all activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(i);
        activity.finish();
    }



    public static void openVimeoDetail(Activity activity, final ArrayList<VideoItem> vItemList, int position, int fragType){

        // position must be a valid index. The extras match openDetail plus "up_img".
        VideoItem vItem = vItemList.get(position);

        String b_no = vItem.getBNo();
        String vimeoId = vItem.getVideoId();
        String fullTitle = vItem.getTitle();
        String categories = vItem.getCategories();
        String gallery_url = vItem.getImgUrl();
        String detail = vItem.getDetail();
        String up_img = vItem.getUpImg();

        Intent intent = new Intent(activity, VimeoVideoActivity.class);

        intent.putExtra("b_no", b_no);
        intent.putExtra("v_id", vimeoId);

        intent.putExtra("title", fullTitle);
        intent.putExtra("detail", detail);
        intent.putExtra("categories", categories);
        intent.putExtra("imgUrl", gallery_url);
        intent.putExtra("up_img", up_img);

        // Follows the same fragType rule as openDetail: favor flag for 1, play and favorite counts
        // otherwise.
        if(fragType==1) {
            intent.putExtra("favor", 1);//determines whether user clicked on favorites screen
        }
        else {
            String str_playNum = vItem.getPlayNum();
            String str_favorNum = vItem.getFavorNum();
            intent.putExtra("playNum", str_playNum);
            intent.putExtra("favorNum", str_favorNum);
        }

        // To clean up all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }

    /**
     * Only a showing dialog is dismissed, and only while its host activity is alive. The cast
     * assumes the dialog's context is a ContextWrapper; any other type throws ClassCastException.
     */
    public static void dismissDialogIfAttached(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
            Context baseContext = contextWrapper.getBaseContext();
            // When the base context is not an Activity, the lifecycle checks are skipped and the
            // dialog is dismissed anyway.
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                // isDestroyed exists only from JELLY_BEAN_MR1 on, so older versions rely on
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                } else {
                    if (activity.isFinishing()) {
                        return;
                    }
                }
            }

            dismissSafely(dialog);
        }
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = w.getDefaultDisplay();

        // Mirrors getScreenHeight but returns the horizontal size in pixels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            d.getSize(size);
            return size.x;
        } else {
            return d.getWidth();
        }

    }

    @SuppressLint("NewApi")
    public static void recreateActivity(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
            System.out.println("sdk 버전 == " + Build.VERSION.SDK_INT);
        } else {
            // Fallback relaunch: finishing and then starting the activity's own intent brings it
            // back with the same extras.
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
    }

    public static void maybeShowReview(Activity activity){
        int playCount = 0;
        if (AdConfig.reviewEnabled) {
            // A missing pref yields 1, which fails the test below. This method only reads playCnt
            // and never increments it; for example, 40 shows the dialog and 41 does nothing.
            playCount = FavorPrefs.getIntPref(activity, "playCnt", 1);
            // The prompt shows at counts 20, 40, …, 300, so at most 15 times. A stored 0 also
            // passes this test. Clearing reviewEnabled stops further prompts until something sets
            // the flag again.
            if(playCount%20==0 && playCount<=300){
                showReviewDialog(activity);
                // Cleared right after showing, so later calls in the same process skip the prompt
                // even if the count has not changed.
                AdConfig.reviewEnabled = false;
            }
        }

    }

    public static void openBlackShoesStore(final Context context){

        String blackLink = marketUrlPrefix + "black_shoes";
        System.out.println("market_link : " + blackLink);
        Uri uriUrl = Uri.parse(blackLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(intent);
    }


    /**
     * Static and non-final, shared by the black shoes, gaya and north beauty openers; changing it
     * redirects all three.
     */
    static String marketUrlPrefix = "market://details?id=com.example.";

    /**
     * Like shareVideo but without a video link. The subject is the quoted app name followed by the
     * shareTitle string.
     */
    public static void shareApp(final Activity activity){

        String webMarket = "https://play.google.com/store/apps/details?id=" +activity.getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT,
                "'" + activity.getString(R.string.app_name) + "' " + activity.getString(R.string.shareTitle));

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(Intent.EXTRA_TEXT,
                 "\n\n" + activity.getString(R.string.shareMessage) + "\n" + webMarket);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "Share via..."));


    }


    public static void openGayaStore(final Context context){

        String gayaLink = marketUrlPrefix + "gaya";
        System.out.println("market_link : " + gayaLink);
        Uri uriUrl = Uri.parse(gayaLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(intent);
    }


    public static void openNorthBeautyStore(final Context context){

        String northBeautyLink = marketUrlPrefix + "north_beauty";
        System.out.println("market_link : " + northBeautyLink);
        Uri uriUrl = Uri.parse(northBeautyLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(intent);
    }


    public static void openBlurzzarStore(final Context context){

        // Opens a publisher search in the store rather than a single app page.
        Uri uriUrl = Uri.parse("market://search?q=pub:ExampleDeveloper");
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(intent);
    }


    /**
     * Opens this package's store page. It is reached from the positive button of the review
     * dialog, and the link is logged at error level.
     */
    public static void rateApp(Context context){
        String link = "market://details?id=" + context.getPackageName();
        Log.e("rateUs : ", link);
        Uri uriUrl = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(intent);
    }

    public static void showNetworkUnstableToast(Context context){
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.NetworkUnstable_AlertMessage), Toast.LENGTH_LONG);
        // Centers the long toast vertically with zero offsets.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }


    /**
     * The dialog needs a window token to show, so the context must be an Activity; maybeShowReview
     * passes one.
     */
    private static void showReviewDialog(final Context context){

        String reviewTitle = context.getResources().getString(R.string.review_Title);
        String reviewDetail = "\""+ context.getString(R.string.app_name) +"\""
                              + context.getResources().getString(R.string.review_Detail);

        AlertDialog.Builder alertBuilder;
        // The two-argument Builder with THEME_HOLO_DARK requires HONEYCOMB, so older versions use
        // the default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            alertBuilder = new AlertDialog.Builder(context);
        }
        else {
            alertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        }

        alertBuilder.setTitle(reviewTitle);
        alertBuilder.setMessage(reviewDetail);

        // When the user clicks the Yes button, rate the app.
        alertBuilder.setPositiveButton("네 좋아요", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp(context);
            }
        });

        // Do nothing
        alertBuilder.setNeutralButton("아니오", null);

        // show it
        alertBuilder.show();

    }




}
