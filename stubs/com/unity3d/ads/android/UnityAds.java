// Stand-in for Unity Ads (an ad service, not rebuilt here): once initialised it can always show a
// video; show logs it with the activity it is bound to, and the viewer watches it to the end on
// the main looper's next turn.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static Activity activity;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static void setTestMode(boolean testMode) {
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static boolean show() {
        if (!canShow()) return false;
        final IUnityAdsListener shownTo = listener;
        Log.i("AdStandIn", "Unity Ads video shown on " + activity);
        shownTo.onShow();
        shownTo.onVideoStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            shownTo.onVideoCompleted("video", false);
            shownTo.onHide();
        });
        return true;
    }
}
