/*
 * Shows a list of lecture videos fetched as JSON over HTTP, with a pager over the same items, and
 * switches between three feeds: an initial randomly ordered feed, a category feed and a keyword
 * search. Which feed runs is decided by flags held in GlobalObject and by choices stored in the
 * "Options" preferences. Choosing a category or submitting a search writes the choice, sets those
 * flags and recreates the activity, so loadInitialContent reads them again in the next onCreate. A
 * type 1 ContentLoadTask builds the list, pager and scroll listener, and scrolling to the end
 * fires type 2 tasks that append further pages by offset. Search is gated by a "SearchCoin" count,
 * and a return after more than an hour away resets to the initial feed.
 */
package com.tordabex.hwangchang_lecture;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.tordabex.hwangchang_lecture.adapter.UserVideoAdapter;
import com.tordabex.hwangchang_lecture.adapter.VideoPagerAdapter;
import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.conf.GlobalObject;
import com.tordabex.hwangchang_lecture.model.AdItem;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.parser.JsonParser;
import com.tordabex.hwangchang_lecture.util.AdManager;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;
import com.tordabex.hwangchang_lecture.util.ImageLoader;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements OnScrollListener so the list can report when the user stops near its end, which
 * drives paging.
 */
public class MainActivity extends AppCompatActivity implements AbsListView.OnScrollListener{
	
	/**
	 * The application context cast to GlobalObject; it holds the load mode, the search flag and
	 * the category list across activity recreations.
	 */
	GlobalObject globalObject;
    UserVideoAdapter listAdapter;
    VideoPagerAdapter pagerAdapter;
    ListView searchList;
    /**
     * Shared by the list adapter and the pager adapter; type 2 loads append to this same list, so
     * both adapters see new items after notifyDataSetChanged.
     */
    ArrayList<VideoItem> contents = new ArrayList<VideoItem>();
	
	private SharedPreferences prefs;

	private Dialog progressDialog;
	/**
	 * loadMode 0 means the first load after launch or after a session reset, and any other value
	 * means a category or search feed; offset is the start index sent to the server and grows by
	 * 10 per page.
	 */
	private int loadMode, offset=0;
	/**
	 * baseUrl and searchUrl both end in "start=", so offset is simply appended to them.
	 */
	private String baseUrl, orderBy, title, searchUrl;
	/**
	 * Copied from GlobalObject at creation and never cleared here, so this instance keeps paging
	 * through searchUrl even after the task clears the global flag.
	 */
	private boolean searching=false;
	
	/**
	 * Static and set in onCreate; used for ImageLoader and for the category parser.
	 */
	private static Context appContext;
	private BannerAdView bannerAd;
	
	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = getApplicationContext();
		// Recording the start here means checkSessionTimeout, which runs in onStart right after
		// onCreate, sees almost no elapsed time and does not reset.
		FavorPrefs.putLongPref(this, "startTime", System.currentTimeMillis());
		loadInitialContent();
	}
	
	void loadInitialContent() {
        AdManager.initAppLovin(this, false);
		AdManager.initAds(this);
        bannerAd = AdManager.loadAdFitBanner(this);
		
        // The instance is discarded, so only what the constructor does with the application
        // context takes effect.
        new ImageLoader(appContext);
        
        ActionBar supportActionBar = getSupportActionBar();

        // Twelve action bar backgrounds; Math.random() is in [0,1), so multiplying by 12 and
        // truncating gives an index from 0 to 11.
        int[] colorList = {R.drawable.ab_gradient_black, R.drawable.ab_gradient_black_reverse,
                R.drawable.ab_gradient_navy, R.drawable.ab_gradient_navy_reverse,
                R.drawable.ab_gradient_greeen, R.drawable.ab_gradient_greeen_reverse,
                R.drawable.ab_gradient_orange, R.drawable.ab_gradient_orange_reverse,
                R.drawable.black_yellgreen_states, R.drawable.blue_army_states,
                R.drawable.green_glossy_states, R.drawable.blue_pink_mix_states};

        int idx = (int) (Math.random() * colorList.length);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(colorList[idx]));
        supportActionBar.setDisplayShowHomeEnabled(false);
        
		// A random column name is sent as the server sort key, so the unfiltered feed comes back
		// in a different order between launches.
		orderBy = pickRandomColumn();
		baseUrl = "http://videos.example/bpps/get_lecture_contents?orderby="+orderBy+"&start=";
        
		globalObject=(GlobalObject)getApplicationContext();
		// Read from GlobalObject because searchFor and the category dialog set these values just
		// before recreating the activity.
		loadMode = globalObject.getLoadMode();
		searching = globalObject.isSearching();
		
		if (loadMode == 0) {
			if (AppUtils.hasInternet()) {
				new ContentLoadTask(1).execute(baseUrl+offset);
				
				setTitle(getString(R.string.app_name));
				title=getString(R.string.app_name);
			} else {
				AppUtils.showNetworkUnstableToast(this);
				// With no connection the activity closes after the toast instead of showing an
				// empty list.
				finish();
			}
		} else {
			if (AppUtils.hasInternet()) {
				prefs = getSharedPreferences("Options", MODE_PRIVATE);
				
				if (searching) {
					// If no keyword is stored, no task starts and the title stays the default.
					String keyword = prefs.getString("SearchKey", null);
					if (keyword != null) {
						searchUrl = "http://videos.example/bpps/get_lecture_contents?search="+encodeUrl(keyword)+"&start=";
						
						new ContentLoadTask(1).execute(searchUrl+offset);
						setTitle(keyword);
						title=keyword;
					}
				} else {
					// Category mode uses the plain baseUrl; ContentLoadTask appends category_no
					// from the stored "Category_No".
					new ContentLoadTask(1).execute(baseUrl+offset);
					title = prefs.getString("Category", null);
					if (title != null) {
						setTitle(title);
					}
				}
			} else {
				AppUtils.showNetworkUnstableToast(this);
				finish();
			}
		}
	}
	
	/**
	 * Fetches the category list once after the initial feed, parses it into AdItems and stores
	 * them in GlobalObject for showCategoryDialog, with its own transparent progress dialog.
	 */
	class CategoryLoadTask extends AsyncTask<String, Void, String> {
		
		private Dialog dialog;
		
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient;
			try {
				httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				// BasicResponseHandler returns the body as a string and throws on a non-success
				// status; any exception becomes a null result.
				return httpClient.execute(httpGet, new BasicResponseHandler());
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On a null result the categories already stored in GlobalObject are left unchanged.
			if (result != null) {
				JsonParser parser=new JsonParser(appContext);
				ArrayList<AdItem> catelist=parser.parseAdList(result);
				globalObject.setCategories(catelist);
			}
			AppUtils.dismissDialogIfAttached(dialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new Dialog(MainActivity.this, R.style.TransparentDialog);
			dialog.setContentView(new ProgressBar(MainActivity.this));
			dialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // A ContentLoadTask may still be showing its progress dialog when the activity is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bannerAd == null) return;
        bannerAd.destroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	private void hideSearchItem(Menu menu) {
		menu.findItem(R.id.action_search).setVisible(false);
	}
	
	/**
	 * Turns the search item's action view into a full-width SearchView and hides the free-search
	 * item, since the user has coins.
	 */
	private void showSearchItem(Menu menu) {
		SearchView searchView;
		MenuItem item = menu.findItem(R.id.action_search);
		menu.findItem(R.id.search_free).setVisible(false);
		searchView = (SearchView) item.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("검색할 키워드 입력");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchFor(query);
				// Returning false leaves the SearchView to run its default submit handling after
				// searchFor.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}
	
	/**
	 * Trims the query, removes line separators, stores it as "SearchKey", sets the global search
	 * flag, spends one coin and recreates, so the new instance loads the search feed.
	 */
	private void searchFor(String searchKey) {
		SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
		searchKey = searchKey.trim().replaceAll(System.getProperty("line.separator"), "");
        
		SharedPreferences.Editor e = prefs.edit();
        e.putString("SearchKey", searchKey);
        // commit writes synchronously, so the key is stored before the activity is recreated and
        // read back.
        e.commit();
        globalObject.setSearching(true);
		
		FavorPrefs.decrementCount(this, "SearchCoin");
		
		AppUtils.recreateActivity(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppUtils.hideOtherAppItems(menu);
		// Search is shown only with at least one coin; onResume invalidates the menu so this check
		// reruns with the current count.
		int coins = FavorPrefs.getIntPref(this, "SearchCoin", 0);
		if (coins >= 1) {
			showSearchItem(menu);
		} else {
			hideSearchItem(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.obtain_s_coin:
            case R.id.search_free:
    	        AdManager.showRewardDialog(this);
				return true;
			case R.id.popular_contents:
			    openPopularContents(null);
			    return true;
			case R.id.new_contents:
			    openNewContents(null);
			    return true;
			case R.id.go_category:
				// Any NullPointerException raised while building the category dialog is caught,
				// and the rate-app screen is opened instead.
				try {
					System.out.println("showMenuPopup() => try ");
					showCategoryDialog();
				} catch (NullPointerException e) {
					System.out.println("showMenuPopup() => NullPointerException=> "+e.getMessage());
					AppUtils.rateApp(this);
				}
				return true;
			case R.id.go_favorites:
				AppUtils.openFavorites(this);
				return true;

			case R.id.go_gaya:
				AppUtils.openGayaStore(this);
				return true;
			case R.id.go_blackshoes:
			    AppUtils.openBlackShoesStore(this);
			    return true;
			case R.id.go_blurzzar:
				AppUtils.openBlurzzarStore(this);
				return true;
			case R.id.go_northbeauty:
				AppUtils.openNorthBeautyStore(this);
				return true;
			case R.id.go_share_app:
				AppUtils.shareApp(this);
				return true;
			case R.id.go_rate:
				AppUtils.rateApp(this);
				return true;
			default:
				// False leaves unhandled items to the default handling.
				return false;
		}
	}

    private void openNewContents(Intent i) {
        Intent newContents = new Intent(getApplicationContext(), NewContentsActivity.class);
        // Together these flags reuse an existing instance at the top of the task and clear any
        // activities above it.
        newContents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        newContents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newContents);
    }

    private void openPopularContents(Intent i) {
        Intent popular = new Intent(getApplicationContext(), PopularActivity.class);
        popular.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        popular.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(popular);
    }
	/**
	 * Compares now with the "startTime" written by onStop; at 3600 seconds or more it resets to
	 * mode 0 and recreates. Example: 3,700,000 ms away gives 3700 seconds, so it resets.
	 */
	private void checkSessionTimeout() {
		long curTime = System.currentTimeMillis(); //현재 시간을 msec 으로 구한다.
		// Defaulting to the current time gives zero elapsed seconds when nothing is stored.
		long lastTime = FavorPrefs.getLongPref(this, "startTime", curTime);
		float diffTime = (float) (curTime - lastTime) / 1000;

		System.out.println("경과한 시간(초) = " + diffTime + " seconds");

		if (diffTime >= 3600) { //1시간이 넘어가면 초기화
			System.out.println("경과한 시간_ 오버됨!! 초과 => 초기화!!");
			if (globalObject != null) {
                globalObject.setLoadMode(0);
            }
            AppUtils.recreateActivity(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkSessionTimeout();
	}

	@Override
	protected void onStop() {
		super.onStop();
		long curTime = System.currentTimeMillis(); //현재 시간을 msec 으로 구한다.
		System.out.println("시작시간(onStop): " + curTime);
		// Storing the time on every stop makes the one-hour limit count from when the activity was
		// last hidden.
		FavorPrefs.putLongPref(this, "startTime", curTime);
	}
	
	@Override
	public void onBackPressed() {
	    handleBackPress();
	}

    @SuppressLint("NewApi")
    public void showCategoryDialog() {
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		AlertDialog.Builder alertDialog;
		
		// Older platforms get the builder without a theme argument; newer ones use the dark holo
		// theme.
		if(apiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			alertDialog = new AlertDialog.Builder(this);
		} else {
			alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		}
		
		alertDialog.setTitle(getString(R.string.select_category));
		// Shuffled in place, so the list held in GlobalObject also changes order.
		final ArrayList<AdItem> categories=globalObject.getCategories();
		
        try {
            // Random comparisons can contradict each other, and Collections.sort may then throw
            // IllegalArgumentException; it is swallowed and the list keeps whatever order it had
            // reached.
            sortRandomly(categories);
        } catch (IllegalArgumentException ignored) {
        }

        // Two parallel arrays in the same order, so the clicked index gives both the category name
        // and its number.
        final String[] catelist=new String[categories.size()];
		for (int i=0;i<categories.size();i++) {
			catelist[i]=categories.get(i).getCategoryName();
		}
		
		final String[] cate_idlist=new String[categories.size()];
		for (int i=0;i<categories.size();i++) {
			cate_idlist[i]=categories.get(i).getCategoryNo();
		}
		
		alertDialog.setItems(catelist, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
	            SharedPreferences.Editor e = prefs.edit();
	            
	            // Only the entry at the clicked position is written; the loop is equivalent to
	            // indexing directly with which.
	            for (int i=0;i<categories.size();i++) {
		            if (which==i) {
		            	e.putString("Category", catelist[i]);
		            	e.putString("Category_No", cate_idlist[i]);
		            }
	            }
	            e.commit();
	            
	            // Counts category picks across the app; every adInterval-th pick calls
	            // initAppLovin with true. Example: with adInterval 3, picks 3, 6 and 9 trigger it.
	            AdConfig.detailCount++;
	            System.out.println("MAIN_BINDO == " + AdConfig.adInterval + " LOCAL_CNT == " + AdConfig.detailCount);
	            if (AdConfig.detailCount % AdConfig.adInterval == 0) {
	                System.out.println("In__MAIN_BINDO == " + AdConfig.adInterval + " In__LOCAL_CNT == " + AdConfig.detailCount);
	                AdManager.initAppLovin(MainActivity.this, true);
	            }
	            // The new instance reads the stored category, and because the first load set the
	            // global mode to 1, it takes the category branch.
	            AppUtils.recreateActivity(MainActivity.this);
	        }
	    });
	
		alertDialog.setInverseBackgroundForced(true);
		alertDialog.create();
		alertDialog.show();
	}
	
	/**
	 * Returns null if UTF-8 encoding is unavailable.
	 */
	private String encodeUrl(String s) {
		String encoded;
		try {
			encoded=URLEncoder.encode(s,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encoded=null;
		}
		return encoded;
	}

    private void sortRandomly(ArrayList<AdItem> list) {
    	// Each comparison picks one of the candidate results at random, shuffling the list
    	Collections.sort(list, new Comparator<AdItem>() {
            @Override
            public int compare(AdItem o1, AdItem o2) {
                // Eight candidates: same-field and cross-field comparisons of name and number in
                // both directions; idx ranges from 0 to 7.
                int[] array = {o1.getCategoryName().compareTo(o2.getCategoryName()), o1.getCategoryNo().compareTo(o2.getCategoryNo()),
                        o1.getCategoryNo().compareTo(o2.getCategoryName()), o1.getCategoryName().compareTo(o2.getCategoryNo()),
                        o2.getCategoryName().compareTo(o1.getCategoryName()), o2.getCategoryNo().compareTo(o1.getCategoryNo()),
                        o2.getCategoryNo().compareTo(o1.getCategoryName()), o2.getCategoryName().compareTo(o1.getCategoryNo())};
                int idx = (int)(Math.random() * array.length);
                return array[idx];
            }
        });
	}
    
    private String pickRandomColumn() {
        String[] colList = {"b_no", "v_id", "title", "detail", "cate_no",
                "date", "b_order", "favor_num", "play_num"};

        // One of nine column names, chosen uniformly and printed for logging.
        int idx = (int)(Math.random() * colList.length);
        String col = colList[idx];
        System.out.println("랜덤 컬럼 = "+col);
        return col;
    }
    
	/**
	 * type 1 replaces contents and builds the list, pager and listeners; type 2 appends the next
	 * page to the existing adapters.
	 */
	private class ContentLoadTask extends AsyncTask<String, Void, String> {
		
		private int type=0;
		
		public ContentLoadTask(int type) {
            this.type=type;
        }

		@Override
        protected String doInBackground(String... params) {
			// After the first load the global mode becomes 1, so later recreations use the
			// category branch; this instance's loadMode is unchanged.
			if (loadMode == 0) {
        		globalObject.setLoadMode(1);
        	}
		    prefs = getSharedPreferences("Options", MODE_PRIVATE);
        	String cate_no = prefs.getString("Category_No", null);
		    HttpClient httpClient;
            try {
                httpClient = new DefaultHttpClient();
                HttpGet httpGet = null;
                if (loadMode == 0) {
                	httpGet = new HttpGet(params[0]);
                	System.out.println("httpGet_param[0] = "+params[0]);
                } else {
                	if (searching) {
                		httpGet = new HttpGet(params[0]);
                		System.out.println("httpGet_param[0]-Search = "+params[0]);
                		// Clears the global flag so a later recreation without a new search
                		// returns to the category feed; this instance's searching stays true.
                		globalObject.setSearching(false);
                	} else {
                		// The category number is URL-encoded and added as an extra query
                		// parameter.
                		httpGet = new HttpGet(params[0]+"&category_no="+encodeUrl(cate_no));
                		System.out.println("httpGet_param[0]+category_no = "+params[0]+"&category_no="+encodeUrl(cate_no));
                	}
                }
                
                return httpClient.execute(httpGet, new BasicResponseHandler());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the field so onDestroy can dismiss it.
            progressDialog=new Dialog(MainActivity.this, R.style.TransparentDialog);
            progressDialog.setContentView(new ProgressBar(MainActivity.this));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result from a network or HTTP error skips all view work; only the progress
            // dialog is dismissed.
            if (result != null) {
            if (type==1) {
            	JsonParser parser=new JsonParser(MainActivity.this);
            	contents=parser.parseVideoList(result);
            	if(contents!=null) {
            		// The extra reordering applies only to the initial feed or the "Show All"
            		// category. A value of 0 keeps server order; 1 to 7 each sort by one field as
            		// strings, so play counts "10" and "9" order as "10" first.
            		if(loadMode == 0 || title.equals("Show All")){
            			int int_random = (int)(Math.random() * 8);
            			System.out.println("0 ~ 7까지 초기리스트 정렬 랜덤숫자 = "+int_random);
            			if (int_random != 0) {
 	               		   Collections.sort(contents, new Comparator<VideoItem>() {
 	               		      @Override
 	               		      public int compare(VideoItem a, VideoItem b) {
 	               		         String stringA, stringB;
 	               		         if(int_random==1) {
 	               		        	 stringA = a.getPlayNum();
 	               		        	 stringB = b.getPlayNum();
 	               		        	 return stringA.compareTo(stringB);
 	               		         }else if(int_random==2) {
 	               		        	 stringA = a.getBNo();
	               		        	 stringB = b.getBNo();
	               		        	return stringA.compareTo(stringB);
 	               		         }else if(int_random==3) {
 	               		        	 stringA = a.getImgUrl();
	               		        	 stringB = b.getImgUrl();
	               		        	return stringA.compareTo(stringB);
 	               		         }else if(int_random==4) {
 	               		        	 stringA = a.getTitle();
 	               		        	 stringB = b.getTitle();
 	               		        	return stringA.compareTo(stringB);
 	               		         }else if(int_random==5) {
 	               		        	stringA = a.getCategoryNo();
	               		        	stringB = b.getCategoryNo();
	               		        	return stringA.compareTo(stringB);
 	               		         }else if(int_random==6) {
 	               		        	stringA = a.getDate();
	               		        	stringB = b.getDate();
	               		        	return stringA.compareTo(stringB);
 	               		         }else {
 	               		        	stringA = a.getVideoId();
	               		        	stringB = b.getVideoId();
 	               		        	return stringA.compareTo(stringB);
 	               		         }
 	               		      }
 	                       });
            			}
            		}
            		
 	                // Views and listeners are bound only on the first page of a feed.
 	                searchList=findViewById(R.id.searchlist);
					listAdapter = new UserVideoAdapter(MainActivity.this, contents);
					searchList.setAdapter(listAdapter);
					searchList.setSelector(R.drawable.green_glossy_states);
					searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	               		   // A thumbnail URL containing "youtube" opens the YouTube detail screen;
	               		   // anything else opens the Vimeo one.
	               		   if (contents.get(position).getImgUrl().contains("youtube")) {
								AppUtils.openDetail(MainActivity.this, contents, position, 0);
	               			   System.out.println("youtube 영상이다!!");
	               		   } else {
								AppUtils.openVimeoDetail(MainActivity.this, contents, position, 0);
	               			   System.out.println("vimeo 영상이다!!");
	               		   }
						}
                    });
					
					searchList.setOnScrollListener(MainActivity.this);
					
					final ExtendedViewPager viewPager = findViewById(R.id.vPager);
                    // The pager container takes 28% of the screen height; a 2000 px screen gives
                    // 560.
                    int viewPagerHeight = (int) (AppUtils.getScreenHeight(getApplicationContext()) * 0.28);
					System.out.println("리니어 높이 = "+viewPagerHeight);
					LinearLayout linearLayout = findViewById(R.id.linearvPager);
					ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
					layoutParams.height = viewPagerHeight;
					
					if (contents != null) {
						pagerAdapter=new VideoPagerAdapter(MainActivity.this, contents);
						viewPager.setOffscreenPageLimit(3);
						viewPager.setAdapter(pagerAdapter);
					}

                    int totalItemCount = contents.size();
                    // Picks a random starting page from 0 to size minus 1; an empty list gives 0.
                    int idx = (int) (Math.random() * totalItemCount);
                    System.out.println("오늘의 이미지 랜덤 당첨수 == " + idx);
                    viewPager.setCurrentItem(idx);
	               
	               if(loadMode == 0){
						// Categories are fetched only in the initial mode, once the first feed has
						// loaded.
						new CategoryLoadTask().execute("http://videos.example/bpps/get_lecture_categories");
            		}
            		
            	}
            } else if(type==2) {
            	   JsonParser parser=new JsonParser(MainActivity.this);
	               ArrayList<VideoItem> templist=parser.parseVideoList(result);
	               if (templist != null) {
	            	   for (int i=0;i<templist.size();i++) {
		            	   contents.add(templist.get(i));
		               }
	            	   listAdapter.notifyDataSetChanged();
	            	   pagerAdapter.notifyDataSetChanged();
	               } else {
	            	   // When parsing yields null, the scroll listener is removed, so no further
	            	   // pages are requested.
	            	   searchList.setOnScrollListener(null);
	               }
            }
            // Runs after every successful load of either type with the current contents.
            AppUtils.setupFab(MainActivity.this, contents);
            }
            AppUtils.dismissDialogIfAttached(progressDialog);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns onPrepareOptionsMenu so coins earned elsewhere show or hide search.
		invalidateOptionsMenu();
        if (bannerAd == null) return;
        bannerAd.resume();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Runs when returning from another activity; re-enables rewards and gives the interstitial
	    // helpers a chance to show.
	    AdConfig.rewardEnabled = true;
	    AdManager.showDetailAd(this);
	    AdManager.showMultiPlayAd(this);
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if (bannerAd == null) return;
        bannerAd.pause();
    }

	/**
	 * Set by onScroll and read by onScrollStateChanged once scrolling stops.
	 */
	boolean nearListEnd=false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
	           // Example: first 5, visible 5, total 11 gives a last position of 10, which is at
	           // least 10, so the list counts as near its end.
	           int lastInScreen = firstVisibleItem + visibleItemCount;
	           if (lastInScreen >= totalItemCount - 1) {
	               nearListEnd=true;
	           } else {
	        	   nearListEnd=false;
	           }
	       } else {
	           nearListEnd=false;
	       }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requests only when scrolling settles; offset grows before the request, so the first
		// extra page starts at 10.
		if (scrollState == SCROLL_STATE_IDLE && nearListEnd) {
			offset+=10;
			if (searching) {
				new ContentLoadTask(2).execute(searchUrl+offset);
				System.out.println("onScroll_search_요청주소 = "+searchUrl+offset);
			} else {
				new ContentLoadTask(2).execute(baseUrl+offset);
				System.out.println("onScroll_요청주소 = "+baseUrl+offset);
			}
		}
	}
	
	private void handleBackPress() {
		// A second press within 2000 ms flags the review prompt, moves the task to the back and
		// kills the process.
		if (lastBackPressTime+2000 > System.currentTimeMillis()) {
			AdConfig.reviewEnabled = true;
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		
		// The first press only warns and records the time that starts the two-second window.
		Toast.makeText(getBaseContext(), "Please press back again to exit", Toast.LENGTH_SHORT).show();
		lastBackPressTime = System.currentTimeMillis();
	}

}
