/*
 * Plays a list of YouTube lectures that arrives in the starting Intent under "arrList", shown in a
 * ListView beside a WebView. play(position) loads the mobile watch page of that item into the
 * WebView, sets the screen title and calls WebViewPlayActivity.incrementPlayCount. onCreate
 * finishes setting up the WebView before the first play(0), so that page already loads with
 * JavaScript on and with full-screen video handled by VideoChromeClient.
 */
package com.tordabex.hwangchang_lecture;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordabex.hwangchang_lecture.adapter.PlaylistAdapter;
import com.tordabex.hwangchang_lecture.model.VideoItem;
import com.tordabex.hwangchang_lecture.web.VideoChromeClient;

import java.util.ArrayList;

/**
 * 전체 재생: the YouTube lectures of a list beside a player. The first plays at the start, a tap
 * on a row plays that one.
 */
public class DetailMultiActivity extends AppCompatActivity {

    private WebView webView;
    private ArrayList<VideoItem> playlist;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_multi);

        // The list comes back from getSerializableExtra as a plain Serializable, so this cast is
        // unchecked, which the annotation on onCreate silences.
        playlist = (ArrayList<VideoItem>) getIntent().getSerializableExtra("arrList");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new VideoChromeClient(this, webView));
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        ListView listView = findViewById(R.id.playlist);
        listView.setAdapter(new PlaylistAdapter(this, playlist));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes playlist directly, because the adapter is built on the same
                // list object.
                play(position);
            }
        });

        // Guarded because get(0) on an empty list throws; an empty list just shows no page.
        if (!playlist.isEmpty()) {
            play(0);
        }
    }

    private void play(int position) {
        VideoItem item = playlist.get(position);
        // The title follows the lecture now playing, so it changes with every tap.
        setTitle(item.getTitle());
        webView.loadUrl("https://m.youtube.com/watch?v=" + item.getVideoId());
        WebViewPlayActivity.incrementPlayCount(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing the lifecycle on lets the WebView pause what it can, such as animations, while
        // the activity is hidden, and resume it later.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
