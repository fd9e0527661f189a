/*
 * Plays one video in a WebView by loading its mobile watch page, using the video id and metadata
 * passed in the launching Intent, and lets the user save it as a favorite in a local SQLite table.
 * onCreate calls initialize, which reads the extras, counts favorite rows with the same b_no and
 * then sets up the WebView. onPrepareOptionsMenu uses the fromFavorites, isFavorite and justAdded
 * flags to decide which favorite menu items stay. Adding a favorite inserts a row, sets justAdded,
 * refreshes the menu and starts AddFavorTask, which sends b_no to a server off the UI thread. Each
 * finished page load raises a play count kept both in preferences and in AdConfig, and a text size
 * kept in the Options preferences can be changed through a dialog that recreates the activity.
 */
package com.tordabex.hwangchang_lecture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.web.VideoChromeClient;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;
import com.tordabex.hwangchang_lecture.util.ImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The WebView is created in initialize and used by onPause and onResume, so those callbacks rely
 * on onCreate having run first.
 */
public class WebViewPlayActivity extends AppCompatActivity {

    private WebView webView = null;
    private String videoId;
    /**
     * Set to true only when the favorite table holds exactly one row for b_no; when true and the
     * page was not opened from favorites, the add item is removed from the menu.
     */
    private boolean isFavorite = false; // 현재 즐겨찾기에 추가되었는가

    private String title;
    private String detail;
    /**
     * Key that links this video to its favorite row and that AddFavorTask sends to the server.
     */
    private String b_no;
    String playNum, favorNum;
    /**
     * True only when the "favor" int extra equals 1; a missing extra or any other value gives
     * false.
     */
    private boolean fromFavorites;
    /**
     * Assigned only in onPrepareOptionsMenu, in the branch where the video is neither from
     * favorites nor already a favorite.
     */
    MenuItem addFavorItem, addedFavorItem;

    private String imgUrl;

    BlackDbHelper favoriteDb;

    /**
     * Set by addFavorite; on the next menu preparation it hides the add item and shows the added
     * item.
     */
    private boolean justAdded = false; // 방금 즐겨찾기에 추가함

    ImageLoader imageLoader;

    // Increments the stored and the in-memory play counts
    public static void incrementPlayCount(Activity activity) {
        // Example: a stored value of 4 is written back as 5. The static AdConfig counter is raised
        // by one on its own rather than copied from the stored value.
        int playCount = FavorPrefs.getIntPref(activity, "playCnt", 0);

        playCount += 1;
        AdConfig.playCount++;
        FavorPrefs.putIntPref(activity, "playCnt", playCount);

    }


    // 메소드명으로 WebView의 메소드를 호출
    private void callWebViewMethod(String name) {

        // Looks up a public no-argument WebView method by name and runs it on the field's WebView;
        // nothing happens while webView is null, and reflection errors are only printed. Called
        // with "onPause" and "onResume".
        if (webView != null) {
            Class<WebView> clazz = WebView.class;
            Method method = null;
            try {
                method = clazz.getMethod(name);
                method.invoke(webView); // 함수에 인자를 넣을때는 두번째 인자에 입력
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Falls back to 15 when nothing is saved; the text size dialog writes the same file and key.
     */
    private float getTextSize() {
        SharedPreferences pref = getSharedPreferences("Options",
                Context.MODE_PRIVATE);
        return pref.getFloat("textSize", 15);
    }


    private void initialize() {
        imageLoader = new ImageLoader(getApplicationContext());

        // Action Bar style
        ActionBar bar = getSupportActionBar();
        int[] arrDrawable = {R.drawable.ab_gradient_black, R.drawable.ab_gradient_black_reverse, R.drawable.ab_gradient_navy,
                R.drawable.ab_gradient_navy_reverse, R.drawable.ab_gradient_greeen, R.drawable.ab_gradient_greeen_reverse,
                R.drawable.ab_gradient_orange, R.drawable.ab_gradient_orange_reverse, R.drawable.black_yellgreen_states,
                R.drawable.blue_army_states, R.drawable.green_glossy_states, R.drawable.blue_pink_mix_states};
        // Math.random is in [0, 1), so the product is in [0, 12) and the cast truncates it to an
        // index from 0 to 11. Example: 0.5 × 12 = 6.0 picks the seventh drawable.
        double randomNumber = (Math.random() * arrDrawable.length);
        bar.setBackgroundDrawable(getResources().getDrawable(arrDrawable[(int) randomNumber]));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);


        // Retrieve passed in video data
        Intent intent = getIntent();
        videoId = intent.getStringExtra("v_id");
        title = intent.getStringExtra("title");
        detail = intent.getStringExtra("detail");
        imgUrl = intent.getStringExtra("imgUrl");
        b_no = intent.getStringExtra("b_no");
        playNum = intent.getStringExtra("playNum");
        favorNum = intent.getStringExtra("favorNum");
        fromFavorites = intent.getIntExtra("favor", 0) == 1;

        favoriteDb = new BlackDbHelper(this);
        // Only a count of exactly 1 marks the video as a favorite; 0 or a larger count leaves the
        // flag false.
        if (queryFavoriteCount() == 1) {
            isFavorite = true;
        }

        setTitle(title);
        if (bar != null) {
            AppUtils.setupActionBar(this, bar, title);
        }

        // setup web view
        setupWebView();
    }

    /**
     * Counts rows in black_tbl whose b_no equals this video's b_no. When b_no is null it binds SQL
     * NULL, and since "b_no = NULL" is never true in SQLite the count is then 0. The database and
     * the helper are both closed before returning.
     */
    private long queryFavoriteCount() {
        SQLiteDatabase db = favoriteDb.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement("SELECT count(*) FROM black_tbl where b_no = ?");
        if (b_no == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, b_no);
        }
        long count = statement.simpleQueryForLong();
        db.close();
        favoriteDb.close();
        return count;
    }

    /**
     * Stores all of the video's metadata as one row in black_tbl, confirms with a toast, marks
     * justAdded for the menu and then starts the server request.
     */
    private void addFavorite() {
        SQLiteDatabase db = favoriteDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("b_no", b_no);
        values.put("v_id", videoId);
        values.put("title", title);
        values.put("detail", detail);
        values.put("img_url", imgUrl);
        values.put("play_num", playNum);
        values.put("favor_num", favorNum);

        db.insert("black_tbl", null, values);
        db.close();
        favoriteDb.close();

        Toast.makeText(getApplicationContext(), "Added " + title + " to favorites!!", Toast.LENGTH_SHORT).show();
        justAdded = true;

        // Send request to server to increase favorites
        AddFavorTask favorTask = new AddFavorTask();
        // AddFavorTask appends "?b_no=" and this video's b_no to the base URL passed here.
        favorTask.execute("http://server.example/bpps/hwang_add_favor_num");

    }


    private void setupWebView() {
        webView = findViewById(R.id.webView);

        // JavaScript is enabled because the page runs scripts, and PlayPageClient later calls
        // jsSendUrl through a javascript: URL.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setBuiltInZoomControls(false);

        // Clear cache
        webView.clearCache(true);

        // VideoChromeClient receives browser chrome events, and PlayPageClient receives page start
        // and finish events, which show and hide the loading dialog.
        webView.setWebChromeClient(new VideoChromeClient(this, webView));
        webView.setWebViewClient(new PlayPageClient());
        // The video id goes into the v query parameter without any encoding.
        webView.loadUrl("https://m.youtube.com/watch?v=" + videoId);

    }


    /**
     * Shows the thumbnail, the detail text and, unless the page was opened from favorites, the
     * play and favorite counts in a dialog titled with the activity title.
     */
    private void showDetailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewPlayActivity.this);
        int ad_height = (int) (AppUtils.getScreenHeight(this) * 0.351);
        int ad_width = (int) (AppUtils.getScreenWidth(this) * 0.470);
        System.out.println("폰넓이 = " + ad_width + "\n폰높이 = " + ad_height);
        LayoutInflater inf = getLayoutInflater();
        View viewlayout = inf.inflate(R.layout.detail_alert_layout, null);
        TouchImageView touchImg = viewlayout.findViewById(R.id.touchImg_alert);
        // Example: on a 1920-pixel-tall screen the image gets (int)(1920 × 0.37) = 710 pixels of
        // height.
        int img_height = (int) (AppUtils.getScreenHeight(this) * 0.37);
        System.out.println("이미지 높이 = " + img_height);
        touchImg.getLayoutParams().height = img_height;
        imageLoader.displayImage(imgUrl, touchImg);


        // The play and favorite counts appear only when the page was not opened from favorites.
        if (!fromFavorites) {
            viewlayout.findViewById(R.id.play_info).setVisibility(View.VISIBLE);
            ((TextView) viewlayout.findViewById(R.id.playNum)).setText(playNum);
            ((TextView) viewlayout.findViewById(R.id.favorNum)).setText(favorNum);
        }
        ((TextView) viewlayout.findViewById(R.id.detail_alert)).setText(detail);

        System.out.println("alert_detail == " + detail);

        builder.setTitle(getTitle());
        builder.setIcon(android.R.drawable.star_on);
        builder.setView(viewlayout);
        builder.setPositiveButton("Ok", null);
        builder.show();

    }

    /**
     * Holds the seek bar progress, which is the offset from 15, not the final text size.
     */
    private float selectedTextSize;

    public void showTextSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SeekBar diaSeekBar = new SeekBar(this);  // progress == textSize - 15
        diaSeekBar.setMax(10); // Because Text Sizes are 15, 16, 17,...,25
        // Example: a saved size of 18 gives progress 3; any fraction is dropped by the int cast.
        float tempSize = getTextSize() - 15;
        System.out.println("tempSize =" + (int) tempSize);

        diaSeekBar.setProgress((int) tempSize);
        // Starting from the current progress means pressing OK without moving the bar saves the
        // same size again.
        selectedTextSize = diaSeekBar.getProgress();
        builder.setIcon(android.R.drawable.btn_star_big_on);
        builder.setTitle("글자크기를 선택하세요");
        builder.setView(diaSeekBar);

        // Listener for Text size selection
        diaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                selectedTextSize = (float) progress;
            }
        });

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(getApplicationContext(), "글자크기 " + (int) selectedTextSize + " 선택했습니다.", Toast.LENGTH_SHORT).show();

                // Progress 0 to 10 maps to sizes 15 to 25; for example, progress 7 saves 22.
                float newTextSize = selectedTextSize + 15; // The default size is 15


                // Saving Values in SharedPreference
                SharedPreferences pref = getSharedPreferences("Options",
                        Context.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putFloat("textSize",
                        newTextSize);
                // commit writes synchronously, so the value is stored before the activity is
                // recreated and reads it again.
                editor.commit();

                // Recreate the activity to apply the new size
                AppUtils.recreateActivity(WebViewPlayActivity.this);

                dialog.dismiss();

            }
        });

        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    void showAlreadyFavorite() {
        Toast.makeText(getApplicationContext(), "It has already been a favorite!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_play);

        // initialize must run after setContentView because it finds the WebView in the layout.
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_play_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Go up logic
                finish();
                return true;
            case R.id.add_favorites:
                // Invalidating the menu runs onPrepareOptionsMenu again, which now sees justAdded
                // set and swaps the add item for the added item.
                addFavorite();
                supportInvalidateOptionsMenu();
                return true;
            case R.id.added_favor:
                showAlreadyFavorite();
                return true;
            case R.id.remove_favorites:
                // The activity closes right after removal because its menu assumes the video is
                // still in favorites.
                AppUtils.removeFromBlackList(favoriteDb, getApplicationContext(), b_no, title);
                finish();
                return true;
            case R.id.go_favorites:
                AppUtils.openFavorites(this);
                finish();
                return true;

            case R.id.refresh:
                AppUtils.recreateActivity(WebViewPlayActivity.this);

                return true;

            case R.id.detailV:
                showDetailDialog();

                return true;
            case R.id.textResize:
                showTextSizeDialog();
                return true;
            case R.id.go_share_video: {
                // Share to other apps
                if (imgUrl.contains("youtube")) {
                    AppUtils.shareVideo(this, title, videoId, "youtube");
                } else {
                    AppUtils.shareVideo(this, title, videoId, "vimeo");
                }
                return true;
            }

            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView through reflection, then pauses its timers;
        // pauseTimers acts on every WebView in the process, not only this one.
        callWebViewMethod("onPause");
        Log.e("tag", "onPause");
        webView.pauseTimers();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Set Visibility of add/remove favorites
        if (fromFavorites) {
            menu.removeItem(R.id.add_favorites);
            menu.removeItem(R.id.added_favor);

        } else {
            menu.removeItem(R.id.remove_favorites);
            if (isFavorite) { // Already added in favorites db
                menu.removeItem(R.id.add_favorites);
            } else {
                addFavorItem = menu.findItem(R.id.add_favorites);
                addedFavorItem = menu.findItem(R.id.added_favor);
                addFavorItem.setVisible(!justAdded);
                addedFavorItem.setVisible(justAdded);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and restarts the timers that onPause stopped.
        callWebViewMethod("onResume");
        Log.e("tag", "onResume");
        webView.resumeTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("tag", "onStop");
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground sends a GET with b_no
     * and returns the response body, or null after any exception, and onPostExecute reports the
     * new count and hides the dialog.
     */
    class AddFavorTask extends AsyncTask<String, Void, String> {
        private Dialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient httpClient = new DefaultHttpClient();
                // b_no is appended to the query string without encoding.
                HttpGet httpGet = new HttpGet(params[0] + "?b_no=" + b_no);
                System.out.println("httpGet_param[0]+b_no = " + params[0] + "?b_no=" + b_no);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                return httpClient.execute(httpGet, responseHandler);


            } catch (Exception e) {

            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Example: a favorNum of "12" shows 13; the toast appears only when the response body
            // is exactly "update success".
            int newFavorNum = Integer.parseInt(favorNum) + 1;
            if ("update success".equals(result)) {
                Toast.makeText(WebViewPlayActivity.this, newFavorNum + " 명이 즐겨찾기 하였습니다!", Toast.LENGTH_SHORT).show();
            }

            // The progress dialog is dismissed whether the request succeeded or not.
            AppUtils.dismissDialogIfAttached(progressDialog);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new Dialog(WebViewPlayActivity.this, R.style.TransparentDialog);
            progressDialog.setContentView(new ProgressBar(WebViewPlayActivity.this));
            progressDialog.show();
        }
    }


    /**
     * Shows a progress dialog while a page loads, counts a play when it finishes and then calls
     * jsSendUrl in the page.
     */
    class PlayPageClient extends WebViewClient {

        private Dialog loadingDialog;

        String pendingUrl;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A play is counted for each finished page load, not once per video.
            WebViewPlayActivity.incrementPlayCount(WebViewPlayActivity.this);

            // Clearing the field lets the next page start create a new dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            // Posting delays the javascript: load until the current callback has returned;
            // pendingUrl is placed inside single quotes as a JavaScript string argument.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:jsSendUrl('" + pendingUrl + "')");
                }
            });

        }


        @Override

        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // onPageFinished dismisses the loading dialog and clears it, so a redirect's second
            // start reuses the one already showing.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new Dialog(WebViewPlayActivity.this, R.style.TransparentDialog);
                loadingDialog.setContentView(new ProgressBar(WebViewPlayActivity.this));
                loadingDialog.show();
            }

        }


    }




}
