/*
 * Wraps the Unity Ads SDK to play a rewarded video and report which item it was shown for. The
 * constructor starts the SDK with this object as its listener. ShowVideoForItem remembers the item
 * and plays a video when one is ready. A completed, unskipped video passes that item to the
 * callback.
 */
package com.ixritec.hammernail;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityAdsLoader implements IUnityAdsListener {
    public interface UnityAdsLoaderCallback {
        void OnVideoWatched(String item);
    }

    private Activity mContext;
    private UnityAdsLoaderCallback callback;
    /**
     * Only one pending item is kept; a second ShowVideoForItem call replaces it before the first
     * video ends.
     */
    private String item = null;

    public UnityAdsLoader (Activity context, boolean isTest, String gameId, UnityAdsLoaderCallback cb) {
        mContext = context;
        callback = cb;

        UnityAds.init(context, gameId, this);
        UnityAds.changeActivity(context);
        UnityAds.setTestMode(isTest);
    }

    public void ShowVideoForItem(String _item) {
        // The item is stored even when no video can play, so it stays pending.
        item = _item;
        try {
            if (UnityAds.canShow()) {
                UnityAds.show();
            }
        } catch (Exception e) {
        }
    }

    public boolean canShow() {
        return UnityAds.canShow();
    }
    
    /**
     * Points the SDK back at the stored activity after it resumes.
     */
    public void onResume() {
    	UnityAds.changeActivity(mContext);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoCompleted(String s, boolean skipped) {
        if (!skipped && callback != null) {
            callback.OnVideoWatched(item);
        }
    }

    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {

    }
}
