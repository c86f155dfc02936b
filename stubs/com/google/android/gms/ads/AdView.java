// Stand-in for AdMob's banner AdView (an ad service, not rebuilt here): it draws nothing and only
// logs that a banner was asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdStandIn", "AdMob banner loaded");
    }
}
