/*
 * Shows lectures ordered by date in a paged list, with a swipeable pager over the same items,
 * loaded as JSON over HTTP. setupContents builds the request URL and starts a NewContentsTask in
 * mode 1. That task's onPostExecute parses the first page, shuffles it, and wires up the ListView,
 * its click and scroll listeners, and the pager. Stopping a scroll at the bottom raises pageOffset
 * by 10 and runs a mode 2 task, which appends the next page to contentItems and refreshes both
 * adapters. onCreate and onStop store a timestamp that onStart checks, and the screen closes after
 * an hour away.
 */
package com.tordabex.hwangchang_lecture;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tordabex.hwangchang_lecture.adapter.UserVideoAdapter;
import com.tordabex.hwangchang_lecture.adapter.VideoPagerAdapter;
import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.conf.GlobalObject;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.parser.JsonParser;
import com.tordabex.hwangchang_lecture.util.AdManager;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;
import com.tordabex.hwangchang_lecture.util.ImageLoader;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 새로운 특강 데이터 리스트뷰 액티비티
 */
public class NewContentsActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private static Context appContext;
    /**
     * Replaced by the parsed first page in mode 1 and extended by each later page in mode 2. The
     * click listener indexes into this list by list position.
     */
    ArrayList<VideoItem> contentItems = new ArrayList<VideoItem>();
    ListView searchList;
    UserVideoAdapter listAdapter;
    VideoPagerAdapter pagerAdapter;
    private BannerAdView adView;
    private Dialog loadingDialog;
    private SharedPreferences prefs;
    // 전역 애플리케이션 객체
    GlobalObject globalApp;
    /**
     * Start index sent with each request: 0 for the first page, then 10, 20 and so on, as each
     * stop at the bottom adds 10.
     */
    private int pageOffset = 0;
    private String requestUrl;
    private String sortKey;
    private String startTimeKey = "startTime";
    /**
     * Written by onScroll and read by onScrollStateChanged, so a new page is requested only when
     * scrolling comes to rest with the end of the list in view.
     */
    boolean nearBottom = false;

    // 사용 시간 1시간 경과 체크
    private void checkTimeout() {
        // Elapsed time runs from the timestamp onCreate or onStop stored under startTimeKey. For
        // example, stopped at 1,000,000 ms and started at 4,700,000 ms gives 3700 seconds.
        long now = System.currentTimeMillis();
        long beginTime = FavorPrefs.getLongPref(NewContentsActivity.this, startTimeKey, now);
        long usedTime = now - beginTime;
        float usedSeconds = ((float) usedTime / (float) 1000);
        System.out.println("New액티_경과한 시간(초) = " + usedSeconds + " seconds");
        // At 3600 seconds or more, the main list goes back to load mode 0 and the activity
        // closes. globalApp is checked because it is assigned only in setupContents.
        if (usedSeconds >= 3600) {
            System.out.println("New액티_경과한 시간_ 오버됨!! 초과 => 초기화!!");
            if (globalApp != null) {
                globalApp.setLoadMode(0);
            }
            finish();
        }
    }

    void setupContents() {

        // The banner may be null; onPause, onResume and onDestroy each return early in that case.
        adView = AdManager.loadAdFitBanner(this);

        new ImageLoader(appContext);
        final ActionBar bar = getSupportActionBar();


        //ActionBar 배경색 지정 ---------------------------
        int[] gradientColors = {R.drawable.ab_gradient_black, R.drawable.ab_gradient_black_reverse, R.drawable.ab_gradient_navy,
                R.drawable.ab_gradient_navy_reverse, R.drawable.ab_gradient_greeen, R.drawable.ab_gradient_greeen_reverse,
                R.drawable.ab_gradient_orange, R.drawable.ab_gradient_orange_reverse, R.drawable.black_yellgreen_states,
                R.drawable.blue_army_states, R.drawable.green_glossy_states, R.drawable.blue_pink_mix_states};
        // Math.random() is below 1, so with 12 drawables the index truncates to 0 through 11; for
        // example 0.95 × 12 = 11.4 gives 11.
        int colorNo = (int) (Math.random() * gradientColors.length);
        @SuppressWarnings("deprecation")
        Drawable drawable = getResources().getDrawable(gradientColors[colorNo]);
        bar.setBackgroundDrawable(drawable);
        //----------------------------------------------
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);


        sortKey = "date";
        // Only the offset is appended later, so the first request ends in start=0 and the next one
        // in start=10.
        requestUrl = "http://contents.example/api/get_contents?orderby=" + sortKey + "&start=";

        // 전역 객체 참조
        globalApp = ((GlobalObject) getApplicationContext());

        // 네트워크 연결되어 있을 경우 수행 ----------------------------------------------------
        if (AppUtils.hasInternet()) {
            // Mode 1 builds the list and pager from scratch, and the offset is still 0 at this
            // point.
            new NewContentsTask(1).execute(requestUrl + pageOffset);
            setTitle("새로운 특강");

            if (bar != null) {
                AppUtils.setupActionBar(this, bar, "새로운 특강");
            }
            getString(R.string.app_name);
        } else {
            // Without a connection no task runs, so the list, the pager and both adapters stay
            // unset.
            AppUtils.showNetworkUnstableToast(this); //토스트메시지 뿌림
            finish(); //액티비티 종료
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = getApplicationContext();
        // A screen just opened starts its clock now, not at another screen's last stop.
        FavorPrefs.putLongPref(NewContentsActivity.this, startTimeKey, System.currentTimeMillis());

        setupContents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog comes from onPreExecute, so a task still loading when the activity ends
        // leaves it showing until it is closed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (adView == null) {
            return;
        }
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.go_rate:
                AppUtils.rateApp(this);
                break;

            case R.id.go_share_app:
                AppUtils.shareApp(this);
                break;

            case R.id.go_favorites:
                AppUtils.openFavorites(this);
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView == null) {
            return;
        }
        adView.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        System.out.println("adShow 광고 여부? Conf.AD_SHOW == " + AdConfig.multiPlayStep);
        // Hides the search, free search, coin and category entries of main_menu; the two lines
        // after the comment hide both list-screen entries, this screen's included.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.search_free).setVisible(false);
        menu.findItem(R.id.obtain_s_coin).setVisible(false);
        menu.findItem(R.id.go_category).setVisible(false);

        // 현재 메뉴 감추기
        menu.findItem(R.id.new_contents).setVisible(false);
        menu.findItem(R.id.popular_contents).setVisible(false);

        AppUtils.hideOtherAppItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning after being stopped turns rewards back on and then requests the detail ad and
        // the multi-play ad.
        AdConfig.rewardEnabled = true;
        AdManager.showDetailAd(this);
        AdManager.showMultiPlayAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView == null) {
            return;
        }
        adView.resume();
    }

    // AbsListView.OnScrollListener 부분1
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount
            , int totalItemCount) {

        // 더 불러올 데이터 존재여부 확인
        nearBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    // AbsListView.OnScrollListener 부분2
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && nearBottom) {
            // The offset is raised before the request, so the fetched URL and the logged URL both
            // carry the new value, such as start=20 for the second extra page.
            pageOffset += 10;
            new NewContentsTask(2).execute(requestUrl + pageOffset);
            System.out.println("onScroll_요청주소 = " + requestUrl + pageOffset);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground and pairs with the timestamp written in onCreate
        // or onStop.
        checkTimeout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 현재 시간을 저장
        long systick = System.currentTimeMillis();
        System.out.println("시작시간(onStop): " + systick);
        FavorPrefs.putLongPref(NewContentsActivity.this, startTimeKey, systick);
    }

    private class NewContentsTask extends AsyncTask<String, Void, String> {

        /**
         * 1 for the first page, which builds the views; 2 for a further page, which is appended.
         * Any other value skips parsing.
         */
        private int mode = 0;

        public NewContentsTask(int mode) {
            super();
            this.mode = mode;
        }

        protected String doInBackground(String... param) {
            prefs = getSharedPreferences("Options", MODE_PRIVATE);
            prefs.getString("Category_No", null);
            // Only the first URL passed to execute is fetched.
            return requestContents(param[0]);
        }

        private String requestContents(String url) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                System.out.println("httpGet_param[0] = " + url);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above. Error responses therefore reach the catch, just as network
                // failures do.
                return httpClient.execute(httpGet, responseHandler);
            } catch (Exception e) {
                // A null result makes onPostExecute skip all parsing and only close the loading
                // dialog.
                return null;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                if (mode == 1) {
                    JsonParser parser = new JsonParser(NewContentsActivity.this);
                    contentItems = parser.parseVideoList(response);
                    if (contentItems != null) {
                        // Only this first page is shuffled; pages added later keep the server's
                        // order and go after it.
                        Collections.shuffle(contentItems, new SecureRandom());
                        searchList = findViewById(R.id.searchlist);

                        listAdapter = new UserVideoAdapter(NewContentsActivity.this, contentItems);
                        searchList.setAdapter(listAdapter);
                        searchList.setSelector(R.drawable.green_glossy_states);

                        // list 클릭시 반응 이벤트
                        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                // list의 각 item을 선택시 영상(youtube or vimeo)을 실행
                                if (contentItems.get(position).getImgUrl().contains("youtube")) {
                                    AppUtils.openDetail(NewContentsActivity.this, contentItems, position, 0);
                                    System.out.println("youtube 영상이다!!");
                                } else {
                                    AppUtils.openVimeoDetail(NewContentsActivity.this, contentItems, position, 0);
                                    System.out.println("vimeo 영상이다!!");
                                }
                            }
                        });

                        // list의 하단 바운스 이벤트를 체크하여 추가 데이터를 추출하기 위한 실행
                        searchList.setOnScrollListener(NewContentsActivity.this);

                        // 리니어vPager 높이
                        ExtendedViewPager vPager = findViewById(R.id.vPager);
                        // The pager panel takes 28% of the screen height; for example a 2000-pixel
                        // screen gives (int) 560.0 = 560.
                        int linearvPagerHeight = (int) (AppUtils.getScreenHeight(getApplicationContext()) * 0.28); // 리니어vPager 높이 지정
                        System.out.println("리니어 높이 = " + linearvPagerHeight);
                        LinearLayout linearvPagerPanel = findViewById(R.id.linearvPager);
                        linearvPagerPanel.getLayoutParams().height = linearvPagerHeight;

                        if (contentItems != null) {
                            pagerAdapter = new VideoPagerAdapter(NewContentsActivity.this, contentItems);
                            // Keeps three pages on each side of the current page alive.
                            vPager.setOffscreenPageLimit(3);
                            vPager.setAdapter(pagerAdapter);
                        }
                        // 최초 페이지 랜덤 설정
                        int pageItemsCount = contentItems.size();
                        // Picks a start page from 0 to size − 1; with 10 items, 0.37 gives index
                        // 3, and an empty list gives 0.
                        int indexPage = (int) (pageItemsCount * Math.random());
                        System.out.println("오늘의 이미지 랜덤 당첨수 == " + indexPage);
                        vPager.setCurrentItem(indexPage);
                    }
                } else if (mode == 2) {
                    JsonParser parser = new JsonParser(NewContentsActivity.this);
                    ArrayList<VideoItem> viewData;

                    viewData = parser.parseVideoList(response);

                    if (viewData != null) {
                        for (int i = 0; i < viewData.size(); i++) {
                            // New items go onto the list the click listener reads, so positions
                            // past the first page reach the added items.
                            contentItems.add(viewData.get(i));
                        }
                        // 변경사항에 리스트 갱신
                        listAdapter.notifyDataSetChanged();
                        // Both adapters were built over contentItems, and both are told to redraw
                        // after the append.
                        pagerAdapter.notifyDataSetChanged();  // 뷰페이저 리스트 갱신
                    } else {
                        // A page that does not parse detaches the scroll listener, so this screen
                        // requests no further pages.
                        searchList.setOnScrollListener(null);
                    }
                }
                // Runs after either mode whenever a response arrived, and receives the current
                // list.
                AppUtils.setupFab(NewContentsActivity.this, contentItems);
            }
            // Reached on success and on failure alike.
            AppUtils.dismissDialogIfAttached(loadingDialog);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Each task creates a new dialog and replaces this field, so onDestroy and
            // onPostExecute see only the most recent one.
            loadingDialog = new Dialog(NewContentsActivity.this, R.style.TransparentDialog);
            loadingDialog.setContentView(new ProgressBar(NewContentsActivity.this));
            loadingDialog.show();
        }
    }
}
