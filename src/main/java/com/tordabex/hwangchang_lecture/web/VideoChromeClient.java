/*
 * The WebView hands its full-screen video view to onShowCustomView, which adds it over everything
 * in the window's decor view and hides the WebView. onHideCustomView undoes both steps and tells
 * the page, through the saved callback, that the view is gone. A non-null customView marks full
 * screen as active, which keeps the two calls in step.
 */
package com.tordabex.hwangchang_lecture.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a page's full-screen video view over the whole activity, and gives the page back when
 * the video leaves full screen.
 */
public class VideoChromeClient extends WebChromeClient {

    private final Activity activity;
    private final WebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public VideoChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one view is shown is refused at once, so at most one custom view
        // is ever attached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        // The callback is cleared together with customView, so the next full-screen request starts
        // with its own.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
