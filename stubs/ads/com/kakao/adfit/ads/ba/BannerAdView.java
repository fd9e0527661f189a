/*
 * STAND-IN for the banner view of an ad SDK that no registry here serves; the ad network is not
 * rebuilt. It is a plain strip marked "AD" with the members the app calls, and it reports its
 * state so the app's screens can be checked.
 */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {

    private String state = "created";

    public BannerAdView(Context context) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Only records the state here; the library's loadAd requests an ad over the network and shows
     * it.
     */
    public void loadAd() {
        state = "loaded";
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "loaded";
    }

    public void destroy() {
        state = "destroyed";
    }

    public String getState() {
        return state;
    }
}
