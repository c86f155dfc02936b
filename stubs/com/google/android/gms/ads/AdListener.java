// Stand-in for AdMob's AdListener (an ad service, not rebuilt here): told when a viewer closes an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
