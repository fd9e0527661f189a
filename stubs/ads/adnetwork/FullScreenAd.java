/*
 * STAND-IN for the full-screen and rewarded ads of an ad network, which is not rebuilt here: an
 * ad shows (a toast says so) and closes at once; a rewarded one then reports its reward.
 */
package adnetwork;

import android.content.Context;
import android.widget.Toast;

public class FullScreenAd {

    public interface RewardListener {
        void onRewarded();
    }

    private final Context context;
    private final boolean rewarded;

    public FullScreenAd(Context context, boolean rewarded) {
        this.context = context.getApplicationContext();
        this.rewarded = rewarded;
    }

    public void show(RewardListener listener) {
        Toast.makeText(context, rewarded ? "AD (reward)" : "AD", Toast.LENGTH_SHORT).show();
        if (rewarded && listener != null) {
            listener.onRewarded();
        }
    }
}
