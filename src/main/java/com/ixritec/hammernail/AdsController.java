package com.ixritec.hammernail;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzApplication;

/**
 * Wraps three interstitial networks plus AdMob banners for one Activity. Construction starts
 * loading all three interstitials at once.
 */
public class AdsController {
	
	private Activity context = null;
	private InterstitialAd interstitial = null;
	private WazzAdvertising wazzAdvertising;
	private AdColonyInterstitial adColonyNS;
	
	public AdsController(Activity context) {
		this.context = context;
		
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.admob_ns_id));
		final AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("7ADFC60026E6C99A2ED8A15DBAFD5C3E")
		.build();
		// Begin loading your interstitial.
		interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        // Reloading on close means the next isLoaded() check in showInterstitial can pass
		        // again.
		        interstitial.loadAd(adRequest);
		    }
		});
		interstitial.loadAd(adRequest);
		
		WazzApplication.init(context, "YOUR_WAZZ_APP_ID"); 
        wazzAdvertising = new WazzAdvertising(context);
        wazzAdvertising.loadAd();
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
          /** This method is called when this listener has requested an ad. */
          @Override
          public void onRequestFilled(AdColonyInterstitial ad) {
              // Store and use the Interstitial that will be passed to the listener.
              adColonyNS = ad;
          }
 
          /** This method is called when an ad's close() method has been called. */
          @Override
          public void onClosed(AdColonyInterstitial ad) {
        	  // this is the listener itself, so the replacement fill lands in the same adColonyNS
        	  // field.
        	  requestAdcolony(this);
          }

          @Override
          public void onExpiring(AdColonyInterstitial ad) {
              // Request a new ad if ad is expiring
              AdColony.requestInterstitial(context.getResources().getString(R.string.adcolony_zone_id), this);
          } 
        };
        // configure runs before the first requestAdcolony call below; keep that order.
        AdColony.configure( context, context.getResources().getString(R.string.adcolony_app_id), context.getResources().getString(R.string.adcolony_zone_id));
        
        requestAdcolony(listener);
	}

	private void requestAdcolony(AdColonyInterstitialListener listener) 
	{
		AdColony.requestInterstitial(context.getResources().getString(R.string.adcolony_zone_id), listener);
	}

	public void loadBanner(AdView adView) {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("7ADFC60026E6C99A2ED8A15DBAFD5C3E")
		.build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Priority is Wazz, then AdMob, then AdColony. At most one ad shows per call, and the call
	 * does nothing if none is ready.
	 */
	public void showInterstitial() {
		if(wazzAdvertising != null && wazzAdvertising.isAdReady())
		{
			wazzAdvertising.showAd();
		}
		else if (interstitial != null && interstitial.isLoaded())
		{
			interstitial.show();
		}
        else if(adColonyNS != null && !adColonyNS.isExpired()) 
        {
            // An ad shows once, so adColonyNS is cleared; the request made in onClosed fills it
            // again.
            adColonyNS.show();
            adColonyNS = null;
        }
	}
}
