/*
 * Shows one lecture video in a WebView, with its description, play and favorite counts, and menu
 * actions. onCreate calls initContent, which reads the intent extras and picks a YouTube or Vimeo
 * URL by whether the image URL contains "youtube". It then checks the local black_tbl table for an
 * existing favorite, fills the views and loads a bundled HTML page. When that page finishes,
 * VideoPageClient passes the video URL to the page's JavaScript, reports a play with PlayCountTask
 * and bumps the local play counters. Adding a favorite inserts a row and reports it with
 * FavorTask, and favorMode, isFavorite and favoriteAdded decide which menu items
 * onPrepareOptionsMenu keeps.
 */
package com.tordabex.hwangchang_lecture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.tordabex.hwangchang_lecture.conf.AdConfig;
import com.tordabex.hwangchang_lecture.db.BlackDbHelper;
import com.tordabex.hwangchang_lecture.util.AppUtils;
import com.tordabex.hwangchang_lecture.util.FavorPrefs;
import com.tordabex.hwangchang_lecture.web.VideoChromeClient;

public class VimeoVideoActivity extends AppCompatActivity {

	private String videoUrl;
	private String videoId;
	private String title;
	private String detail;
	private String imageUrl;
	/**
	 * Read from the "favor" extra; 1 hides the play/favor info row and leaves only the
	 * remove-from-favorites menu item, while any other value shows the counts and the add items.
	 */
	private int favorMode;
	private String boardNo;
	/**
	 * Count strings taken as-is from the intent; PlayCountTask and FavorTask parse them with
	 * Integer.parseInt to show the incremented value.
	 */
	String favorCount;
	String playCount;
	String categories;
	TextView playCountView;
	TextView favorCountView;
	BlackDbHelper dbHelper;
	/**
	 * Holds the seek bar offset (0 to 10), not the font size; the saved size is 15 plus this
	 * offset.
	 */
	private float textSize;
	MenuItem addFavorItem;
	MenuItem addedFavorItem;

	private WebView webView = null;
	/**
	 * True when black_tbl held exactly one row for this board number at startup.
	 */
	private boolean isFavorite = false;
	/**
	 * Set by addFavorite so the next menu rebuild swaps the add item for the "already added" item.
	 */
	private boolean favoriteAdded = false;

	/**
	 * Bumps two counters by one per call: the persisted "playCnt" preference and the in-memory
	 * AdConfig.playCount.
	 */
	public static void incrementPlayCount(Activity activity) {
		FavorPrefs.putIntPref(activity, "playCnt",
				FavorPrefs.getIntPref(activity, "playCnt", 0) + 1);
		AdConfig.playCount++;
	}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it; a
	 * failed lookup or call only prints the stack trace, and nothing happens before setupWebView
	 * has assigned webView.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Falls back to 15 when nothing is saved; showTextSizeDialog stores 15 plus a 0 to 10 offset,
	 * so saved values run from 15 to 25.
	 */
	private float loadTextSize() {
		SharedPreferences sp = getSharedPreferences("Options",
				MODE_PRIVATE);
		return sp.getFloat("textSize", 15);
	}
	
	private void initContent() {
		
		ActionBar actionBar = getSupportActionBar();

		// pick a random action bar background
		final int[] actionBarBgResIds = new int[] {
				R.drawable.ab_gradient_black,
				R.drawable.ab_gradient_black_reverse,
				R.drawable.ab_gradient_navy,
				R.drawable.ab_gradient_navy_reverse,
				R.drawable.ab_gradient_greeen,
				R.drawable.ab_gradient_greeen_reverse,
				R.drawable.ab_gradient_orange,
				R.drawable.ab_gradient_orange_reverse, 
				R.drawable.black_yellgreen_states,
				R.drawable.blue_army_states, 
				R.drawable.green_glossy_states, 
				R.drawable.blue_pink_mix_states };
		// Math.random() is in [0,1), so with 12 entries the truncated index is 0 to 11; for
		// example 0.95 * 12 = 11.4 gives 11.
		int randomIdx = (int) (Math.random() * actionBarBgResIds.length);

		actionBar.setBackgroundDrawable(getResources().getDrawable(
				actionBarBgResIds[randomIdx]));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		videoId = getIntent().getStringExtra("v_id");
		title = getIntent().getStringExtra("title");
		categories = getIntent().getStringExtra("categories");
		detail = getIntent().getStringExtra("detail");
		imageUrl = getIntent().getStringExtra("imgUrl");

		if (imageUrl.contains("youtube")) {
			videoUrl = "https://www.youtube.com/watch?v=" + videoId;
			System.out.println("youtube 영상이다!!");

		} else {
			videoUrl = "https://player.vimeo.com/video/" + videoId;
			System.out.println("vimeo 영상이다!!");
		}

		Bundle bd = getIntent().getExtras();
		favorMode = bd.getInt("favor");
		boardNo = getIntent().getStringExtra("b_no");
		playCount = getIntent().getStringExtra("playNum");
		favorCount = getIntent().getStringExtra("favorNum");
		dbHelper = new BlackDbHelper(this);
		// Only a count of exactly 1 marks the video as a favorite; 0 or several rows leave
		// isFavorite false.
		long cnt = queryFavoriteCount();
		if (cnt == 1) {
			isFavorite = true;
		}
		setTitle(title);

		if (actionBar != null) {
			AppUtils.setupActionBar(this, actionBar, title);
		}

		// playCountView and favorCountView are assigned only in this branch, and the tasks'
		// onPostExecute methods write to them.
		if (favorMode != 1) {
			LinearLayout ll_info = findViewById(R.id.play_info);
			ll_info.setVisibility(View.VISIBLE);

			TextView cat = findViewById(R.id.categories);
			cat.setVisibility(View.VISIBLE);
			cat.setText(" " + categories + " ＞ " + title + " ");
			int customTxtColor = Color.parseColor("#BFFF00");
			cat.setTextColor(customTxtColor);

			playCountView = findViewById(R.id.playNum);
			playCountView.setText(playCount);
			favorCountView = findViewById(R.id.favorNum);
			favorCountView.setText(favorCount);
		}

		TextView detailTv = findViewById(R.id.detail);
		detailTv.setText(detail);
		detailTv.setTextSize(loadTextSize());
		detailTv.setMovementMethod(new ScrollingMovementMethod());

		// Runs last, after videoUrl is set, because onPageFinished injects videoUrl into the
		// loaded page.
		setupWebView();

	}

	/**
	 * Counts rows in black_tbl for boardNo; binding NULL makes "b_no = ?" match no rows, so a
	 * missing board number gives 0. The database and helper are closed afterwards, so each later
	 * use reopens them.
	 */
	private long queryFavoriteCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteStatement stmt = db.compileStatement(
				"SELECT count(*) FROM black_tbl where b_no = ?");
		if (boardNo == null) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, boardNo);
		}
		long count = stmt.simpleQueryForLong();
		db.close();
		dbHelper.close();
		return count;
	}

	/**
	 * Stores the intent's values as a new favorites row, then sets favoriteAdded before the caller
	 * invalidates the menu, so the rebuilt menu shows the added state, and finally reports the
	 * favorite to the server.
	 */
	private void addFavorite() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("b_no", boardNo);
		values.put("v_id", videoId);
		values.put("title", title);
		values.put("detail", detail);
		values.put("img_url", imageUrl);
		values.put("play_num", playCount);
		values.put("favor_num", favorCount);

		db.insert("black_tbl", null, values);
		db.close();
		dbHelper.close();

		Toast.makeText(this.getApplicationContext(),
				"Added " + title + " to favorites!!", Toast.LENGTH_SHORT)
				.show();
		
		favoriteAdded = true;

		String favoriteUrl = "http://lecture-api.example/bpps/add_favor_num";
		new FavorTask().execute(favoriteUrl);
	}

	/**
	 * JavaScript must stay enabled because onPageFinished calls jsSendUrl inside movie.html to
	 * start the chosen video.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.clearCache(true);
		webView.setWebChromeClient(new VideoChromeClient(this, webView));
		webView.setWebViewClient(new VideoPageClient());
		webView.loadUrl("file:///android_asset/movie.html");

		webView.setInitialScale(150);
	}

	/**
	 * Maps a 0 to 10 seek bar onto sizes 15 to 25; a saved size of 18 opens the bar at 3, and
	 * confirming 7 saves 22.
	 */
	public void showTextSizeDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		SeekBar sb = new SeekBar(this);
		sb.setMax(10);

		float tempTextSize = loadTextSize();
		tempTextSize -= 15;
		System.out.println("tempSize =" + (int) tempTextSize);
		sb.setProgress((int) tempTextSize);
		// Because textSize is seeded from the bar, confirming without moving it saves the current
		// size back unchanged.
		textSize = sb.getProgress();
		alert.setIcon(android.R.drawable.btn_star_big_on);
		alert.setTitle("글자크기를 선택하세요");
		alert.setView(sb);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// textSize starts at the shown progress and follows the bar as it moves.
				textSize = progress;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(),
						"글자크기 " + (int) textSize + " 선택했습니다.",
						Toast.LENGTH_SHORT).show();
				float newTextSize = 15 + textSize;

				SharedPreferences sp = VimeoVideoActivity.this
						.getSharedPreferences("Options",
								MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putFloat("textSize", newTextSize);
				editor.commit();

				// Recreating reruns initContent, which reads the new size through loadTextSize; it
				// also reloads the page, which reports another play.
				AppUtils.recreateActivity(VimeoVideoActivity.this);
				dialog.dismiss();

			}
		});
		alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.create();
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initContent, which finds its views by id.
		setContentView(R.layout.activity_vimeo_video);

		initContent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.detail_vimeo_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Go-to-favorites and remove-from-favorites close this screen after acting, and sharing picks
	 * the service with the same "youtube" test used in initContent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		case R.id.textResize:
			showTextSizeDialog();
			return true;
		case R.id.add_favorites:
			
			addFavorite();
			supportInvalidateOptionsMenu();
			return true;
		case R.id.added_favor:
			showAlreadyFavoriteToast();
			return true;
		case R.id.go_favorites:
			AppUtils.openFavorites(this);
			finish();
			return true;
		case R.id.remove_favorites:
			AppUtils.removeFromBlackList(dbHelper,
					getApplicationContext(), boardNo, title);
			finish();
			return true;
		case R.id.go_share_video:
			if (imageUrl.contains("youtube")) {
				AppUtils.shareVideo(this, title, videoId, "youtube");
			} else {
				AppUtils.shareVideo(this, title, videoId, "vimeo");

			}

			return true;
		case R.id.refresh:
			AppUtils.recreateActivity(this);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Pauses the page through reflection and stops WebView timers; onResume undoes both.
	 */
	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		Log.e("tag", "onPause");
		webView.pauseTimers();
	}

	/**
	 * Runs again after each supportInvalidateOptionsMenu. For a favorite found at launch only the
	 * add item is removed, leaving added_favor; otherwise favoriteAdded decides which of the two
	 * items is visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (favorMode == 1) {
			menu.removeItem(R.id.add_favorites);
			menu.removeItem(R.id.added_favor);
			menu.removeItem(R.id.go_favorites);
			
		} else {
			menu.removeItem(R.id.remove_favorites);
			if (isFavorite) {
				menu.removeItem(R.id.add_favorites);
			}else {			
				addFavorItem = menu.findItem(R.id.add_favorites);
				addedFavorItem = menu.findItem(R.id.added_favor); 
			    addFavorItem.setVisible(!favoriteAdded);
			    addedFavorItem.setVisible(favoriteAdded);
			}
		}
		AppUtils.hideOtherAppItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		Log.e("tag", "onResume");
		webView.resumeTimers();
	}

	void showAlreadyFavoriteToast() {
		Toast.makeText(this.getApplicationContext(),
				"It has already been a favorite!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("tag", "onStop");
	}

	/**
	 * Shows a spinner dialog while movie.html loads, then dismisses it, reports a play and hands
	 * the video URL to the page.
	 */
	class VideoPageClient extends WebViewClient {
		private Dialog pageLoadingDialog;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// end to load the page.
			String httpUrl = "http://lecture-api.example/bpps/add_play_num";
			// Every page finish counts one play, so a refresh or text-size change that recreates
			// the screen counts again.
			new PlayCountTask().execute(httpUrl);
			VimeoVideoActivity.incrementPlayCount(VimeoVideoActivity.this);

			if (pageLoadingDialog != null && pageLoadingDialog.isShowing()) {
				pageLoadingDialog.dismiss();
				pageLoadingDialog = null;
			}

			// Posting defers the JavaScript call until after this callback returns; videoUrl is
			// placed inside single quotes in the call.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:jsSendUrl('" + videoUrl + "')");
				}
			});
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Start loading the page.
			if (pageLoadingDialog == null || !pageLoadingDialog.isShowing()) {
				pageLoadingDialog = new Dialog(VimeoVideoActivity.this, R.style.TransparentDialog);
            	pageLoadingDialog.setContentView(new ProgressBar(VimeoVideoActivity.this));
            	pageLoadingDialog.show();
			}
		}
	}

	/**
	 * Sends a GET to the given URL with "?b_no=" plus boardNo while showing a spinner; any
	 * exception is swallowed and leaves the result null.
	 */
	class PlayCountTask extends AsyncTask<String, Void, String> {
		private Dialog loadingDialog = null;

	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	loadingDialog = new Dialog(VimeoVideoActivity.this, R.style.TransparentDialog);
	    	loadingDialog.setContentView(new ProgressBar(VimeoVideoActivity.this));
	    	loadingDialog.show();
	    }

		@Override
		protected String doInBackground(String... params) {
			String results = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0] + "?b_no=" + boardNo);
				System.out.println("httpGet_param[0]+b_no = " + params[0] + "?b_no=" + boardNo);
				results = client.execute(httpGet,
						new BasicResponseHandler());
			} catch (Exception e) {

			}
			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			System.out.println("WebTask_play == " + result);
			if (playCount != null) {
				int playNum = Integer.parseInt(playCount);
				playNum += 1;
				// Only the exact reply "play update success!!" updates the view; with playCount
				// "41" it shows 42.
				if("play update success!!".equals(result)) {
					
					playCountView.setText(String.valueOf(playNum));	
				}
			}
			AppUtils.dismissSafely(loadingDialog);
		}
	}
	
	/**
	 * Same request shape as PlayCountTask, sent to the favorite endpoint after addFavorite.
	 */
	class FavorTask extends AsyncTask<String, Void, String> {
		private Dialog loadingDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	    	loadingDialog = new Dialog(VimeoVideoActivity.this, R.style.TransparentDialog);
	    	loadingDialog.setContentView(new ProgressBar(VimeoVideoActivity.this));
	    	loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String results = null;
			try {
				HttpClient client = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(params[0] + "?b_no=" + boardNo);
				System.out.println("httpGet_param[0]+b_no = " + params[0] + "?b_no=" + boardNo);
				results = client.execute(httpGet,
						new BasicResponseHandler());
			} catch (Exception e) {

			}
			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int addNum = Integer.parseInt(favorCount);
			addNum += 1;
			
			// Only the exact reply "update success" counts; with favorCount "9" the toast and the
			// view both show 10.
			if ("update success".equals(result)) {
				Toast.makeText(VimeoVideoActivity.this,
						addNum
								+ " 명이 즐겨찾기 하였습니다!", Toast.LENGTH_SHORT).show();
				favorCountView.setText(String.valueOf(addNum));
			}
			AppUtils.dismissSafely(loadingDialog);
		}
	}
}
