/*
 * Shows popular lectures in a paged list, with a swipeable pager over the same items, fetched as
 * JSON over HTTP and sorted by a column picked at random when the screen is set up. setupContents
 * fixes that column in requestUrl and starts a PopularTask in mode 1. The task parses and shuffles
 * the first page, then wires up the ListView, its listeners and the pager. Each stop at the bottom
 * of the list adds 10 to pageOffset and runs a mode 2 task that appends the next page and
 * refreshes both adapters. A stored timestamp, checked in onStart, closes the screen after an hour
 * away.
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
 * 인기특강 데이터 리스트뷰 액티비티
 */
public class PopularActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private static Context appContext;
    /**
     * Set to the parsed first page in mode 1 and extended in mode 2. Item clicks look up entries
     * here by list position.
     */
    ArrayList<VideoItem> contentItems = new ArrayList<VideoItem>();
    ListView listView;
    UserVideoAdapter listAdapter;
    VideoPagerAdapter pagerAdapter;
    private BannerAdView adView;
    private Dialog loadingDialog;
    private SharedPreferences prefs;
    // 전역 애플리케이션 객체
    GlobalObject globalApp;
    /**
     * Offset sent as start=: 0 for the first request, then 10, 20 and so on for each page loaded
     * by scrolling.
     */
    private int pageOffset = 0;
    private String requestUrl;
    private String startTimeKey = "startTime";
    /**
     * Set in onScroll and consumed in onScrollStateChanged; a page is fetched only when scrolling
     * stops while the end of the list is visible.
     */
    boolean nearBottom = false;

    // 사용 시간 1시간 경과 체크
    private void checkTimeout() {
        long now = System.currentTimeMillis();
        // Elapsed time is measured from the timestamp onCreate or onStop saved under
        // startTimeKey. For example, 1,000,000 ms to 4,700,000 ms is 3700 seconds.
        long beginTime = FavorPrefs.getLongPref(PopularActivity.this, startTimeKey, now);
        long usedTime = now - beginTime;
        float usedSeconds = ((float) usedTime / (float) 1000);
        System.out.println("New액티_경과한 시간(초) = " + usedSeconds + " seconds");
        // At 3600 seconds or more, the main list goes back to load mode 0 and the screen closes.
        // globalApp is checked because only setupContents assigns it.
        if (usedSeconds >= 3600) {
            System.out.println("New액티_경과한 시간_ 오버됨!! 초과 => 초기화!!");
            if (globalApp != null) {
                globalApp.setLoadMode(0);
            }
            finish();
        }
    }

    void setupContents() {

        // A null banner makes the pause, resume and destroy handlers return without doing
        // anything.
        adView = AdManager.loadAdFitBanner(this);

        new ImageLoader(appContext);
        final ActionBar bar = getSupportActionBar();


        //ActionBar 배경색 지정 ---------------------------
        int[] gradientColors = {R.drawable.ab_gradient_black, R.drawable.ab_gradient_black_reverse, R.drawable.ab_gradient_navy,
                R.drawable.ab_gradient_navy_reverse, R.drawable.ab_gradient_greeen, R.drawable.ab_gradient_greeen_reverse,
                R.drawable.ab_gradient_orange, R.drawable.ab_gradient_orange_reverse, R.drawable.black_yellgreen_states,
                R.drawable.blue_army_states, R.drawable.green_glossy_states, R.drawable.blue_pink_mix_states};
        // With 12 drawables, truncating Math.random() × 12 gives 0 to 11; for example 0.5 gives 6.
        int colorNo = (int) (Math.random() * gradientColors.length);
        @SuppressWarnings("deprecation")
        Drawable drawable = getResources().getDrawable(gradientColors[colorNo]);
        bar.setBackgroundDrawable(drawable);
        //----------------------------------------------
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);


        // The sort column is chosen once per creation; for example 0.6 × 2 = 1.2 truncates to
        // index 1, favor_num.
        String[] sortKeys = {"play_num", "favor_num"};
        int sortNo = (int) (Math.random() * sortKeys.length);
        String sortKey = sortKeys[sortNo];
        System.out.println("인기 랜덤 컬럼(랜덤정렬컬럼) = " + sortKey);
        // The column is part of requestUrl, so every later page uses the same ordering, for
        // example orderby=play_num&start=10.
        requestUrl = "http://contents.example/api/get_contents?orderby=" + sortKey + "&start=";

        // 전역 객체 참조
        globalApp = ((GlobalObject) getApplicationContext());

        // 네트워크 연결되어 있을 경우 수행 ----------------------------------------------------
        if (AppUtils.hasInternet()) {
            // Mode 1 creates the list and pager views, starting from offset 0.
            new PopularTask(1).execute(requestUrl + pageOffset);
            setTitle("인기 특강");

            if (bar != null) {
                AppUtils.setupActionBar(this, bar, "인기 특강");
            }
            getString(R.string.app_name);
        } else {
            // No task is started here, so the list, the pager and the adapters remain unset.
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
        FavorPrefs.putLongPref(PopularActivity.this, startTimeKey, System.currentTimeMillis());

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
        // A load still in progress has its dialog showing; it is closed here when the activity
        // ends.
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
        // Hides the search, free search, coin and category entries; the two lines after the
        // comment hide both list-screen entries, this one included.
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
        // After a stop and return, rewards are enabled again before the detail ad and the
        // multi-play ad are requested.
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
            // The offset is raised first, so the request and the log line show the new start, for
            // example start=10 after the first page.
            pageOffset += 10;
            new PopularTask(2).execute(requestUrl + pageOffset);
            System.out.println("onScroll_요청주소 = " + requestUrl + pageOffset);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, measured against the timestamp saved in onCreate
        // or onStop.
        checkTimeout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 현재 시간을 저장
        long systick = System.currentTimeMillis();
        System.out.println("시작시간(onStop): " + systick);
        FavorPrefs.putLongPref(PopularActivity.this, startTimeKey, systick);
    }

    private class PopularTask extends AsyncTask<String, Void, String> {

        /**
         * 1 builds the views from the first page; 2 appends a further page. Other values do no
         * parsing.
         */
        private int mode = 0;

        public PopularTask(int mode) {
            super();
            this.mode = mode;
        }

        protected String doInBackground(String... param) {
            prefs = getSharedPreferences("Options", MODE_PRIVATE);
            prefs.getString("Category_No", null);
            // Only the first URL given to execute is requested.
            return requestContents(param[0]);
        }

        private String requestContents(String url) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                System.out.println("httpGet_param[0] = " + url);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for status codes of 300 and above, so an error
                // response lands in the catch just like a network failure.
                return httpClient.execute(httpGet, responseHandler);
            } catch (Exception e) {
                // On null, onPostExecute skips parsing and only dismisses the loading dialog.
                return null;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                if (mode == 1) {
                    JsonParser parser = new JsonParser(PopularActivity.this);
                    contentItems = parser.parseVideoList(response);
                    if (contentItems != null) {
                        // Only the first page is shuffled; pages appended later keep the server's
                        // order behind it.
                        Collections.shuffle(contentItems, new SecureRandom());
                        listView = findViewById(R.id.searchlist);

                        listAdapter = new UserVideoAdapter(PopularActivity.this, contentItems);
                        listView.setAdapter(listAdapter);
                        listView.setSelector(R.drawable.green_glossy_states);

                        // list 클릭시 반응 이벤트
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                // list의 각 item을 선택시 영상(youtube or vimeo)을 실행
                                if (contentItems.get(position).getImgUrl().contains("youtube")) {
                                    AppUtils.openDetail(PopularActivity.this, contentItems, position, 0);
                                    System.out.println("youtube 영상이다!!");
                                } else {
                                    AppUtils.openVimeoDetail(PopularActivity.this, contentItems, position, 0);
                                    System.out.println("vimeo 영상이다!!");
                                }
                            }
                        });

                        // list의 하단 바운스 이벤트를 체크하여 추가 데이터를 추출하기 위한 실행
                        listView.setOnScrollListener(PopularActivity.this);

                        // 리니어vPager 높이
                        ExtendedViewPager vPager = findViewById(R.id.vPager);
                        // 28% of the screen height; for example a 1600-pixel screen gives (int)
                        // 448.0 = 448 for the pager panel.
                        int linearvPagerHeight = (int) (AppUtils.getScreenHeight(getApplicationContext()) * 0.28); // 리니어vPager 높이 지정
                        System.out.println("리니어 높이 = " + linearvPagerHeight);
                        LinearLayout linearvPagerPanel = findViewById(R.id.linearvPager);
                        linearvPagerPanel.getLayoutParams().height = linearvPagerHeight;

                        if (contentItems != null) {
                            pagerAdapter = new VideoPagerAdapter(PopularActivity.this, contentItems);
                            // Three pages on each side of the current page stay alive.
                            vPager.setOffscreenPageLimit(3);
                            vPager.setAdapter(pagerAdapter);
                        }
                        // 최초 페이지 랜덤 설정
                        int pageItemsCount = contentItems.size();
                        // Random start page from 0 to size − 1; with 20 items, 0.51 gives index
                        // 10, and an empty list gives 0.
                        int indexPage = (int) (pageItemsCount * Math.random());
                        System.out.println("오늘의 이미지 랜덤 당첨수 == " + indexPage);
                        vPager.setCurrentItem(indexPage);
                    }
                } else if (mode == 2) {
                    JsonParser parser = new JsonParser(PopularActivity.this);
                    ArrayList<VideoItem> viewData;

                    viewData = parser.parseVideoList(response);

                    if (viewData != null) {
                        for (int i = 0; i < viewData.size(); i++) {
                            // Appending to the list the click listener reads lets positions past
                            // the first page open the new items.
                            contentItems.add(viewData.get(i));
                        }
                        // 변경사항에 리스트 갱신
                        listAdapter.notifyDataSetChanged();
                        // Both adapters were built over contentItems, so both are refreshed after
                        // the append.
                        pagerAdapter.notifyDataSetChanged();  // 뷰페이저 리스트 갱신
                    } else {
                        // When a page fails to parse, removing the listener ends paging on this
                        // screen.
                        listView.setOnScrollListener(null);
                    }
                }
                // Called after either mode whenever a response came back, and receives the current
                // list.
                AppUtils.setupFab(PopularActivity.this, contentItems);
            }
            // Reached whether the request succeeded or not.
            AppUtils.dismissDialogIfAttached(loadingDialog);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog per task replaces the field, so later dismiss calls act only on the
            // newest one.
            loadingDialog = new Dialog(PopularActivity.this, R.style.TransparentDialog);
            loadingDialog.setContentView(new ProgressBar(PopularActivity.this));
            loadingDialog.show();
        }
    }
}
