// Stand-in for Wazz's interstitial (an ad service, not rebuilt here): a load always fills; show
// uses the ad up and logs it.
package org.wazzapps.sdk;

import android.content.Context;
import android.util.Log;

public class WazzAdvertising {
    private boolean ready = false;

    public WazzAdvertising(Context context) {
    }

    public void loadAd() {
        ready = true;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        Log.i("AdStandIn", "Wazz interstitial shown");
    }
}
