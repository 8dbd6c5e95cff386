package com.example.photoresizer;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApplication extends Application {

    private InterstitialAd appOpenAd;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Shows the app-open ad when one is loaded and calls back when it closes; otherwise calls back
     * at once and requests one for next time. activity may be null.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        // isLoaded() keeps a request still in flight from being shown.
        if (appOpenAd != null && appOpenAd.isLoaded()) {
            InterstitialAd ad = appOpenAd;
            // Cleared before show() so the same ad is never shown twice; the next call loads a
            // fresh one.
            appOpenAd = null;
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    listener.onShowAdComplete();
                }
            });
            ad.show();
        } else {
            // The caller never waits for a load; the ad requested here serves a later call.
            listener.onShowAdComplete();
            appOpenAd = new InterstitialAd(this);
            appOpenAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id_open));
            appOpenAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
