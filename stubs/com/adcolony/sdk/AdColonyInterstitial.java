// Stand-in for an AdColony interstitial (an ad service, not rebuilt here): it can be shown once,
// logs it, and the viewer closes it on the main looper's next turn; unshown, it expires after
// 30 minutes.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean expired = false;
    private boolean shown = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
        handler.postDelayed(() -> {
            if (!shown) {
                expired = true;
                listener.onExpiring(this);
            }
        }, 30 * 60 * 1000);
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired || shown) return false;
        shown = true;
        Log.i("AdStandIn", "AdColony interstitial shown");
        handler.post(() -> listener.onClosed(this));
        return true;
    }
}
