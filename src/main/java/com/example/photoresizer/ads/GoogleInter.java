/*
 * Wraps the Google Mobile Ads SDK for interstitial and banner ads behind a lazily created
 * singleton. GoogleinterLoad must run before Googleintershow or GoogleinterisLoaded, because it
 * creates the interstitial and progress overlay they use. Both live in static fields, so each load
 * replaces them for every caller. Googleintershow shows the overlay, waits two seconds, shows the
 * ad if one is loaded, and forwards the ad's close event to the listener registered through
 * setOnAdCloseListenr. Banner works on its own, adding a banner to a given layout.
 */
package com.example.photoresizer.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;

public class GoogleInter {

    public static InterstitialAd mInterstitialAd;
    public static KProgressHUD hud;
    /**
     * Must be set before a shown ad closes, because onAdClosed calls it without a null check.
     */
    static GoogleAdsListner adsListner;
    public static GoogleInter instance = null;

    /**
     * Checks again inside the class lock so that concurrent first calls create only one instance.
     */
    public static GoogleInter getInstance() {
        if (instance == null) {
            synchronized (GoogleInter.class) {
                if (instance == null) {
                    instance = new GoogleInter();
                }

            }
        }

        return instance;
    }

    private GoogleInter() {

    }

    public void setOnAdCloseListenr(GoogleAdsListner listner) {
        adsListner = listner;
    }


    /**
     * Builds a new spinner overlay and interstitial for this context and starts an asynchronous
     * load, so GoogleinterisLoaded can still return false right after this call.
     */
    public void GoogleinterLoad(Context context){
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Showing Ads...");
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void CloseDialog() {
        if (hud != null) {
            hud.dismiss();
        }
    }

    public boolean GoogleinterisLoaded() {
        if (mInterstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    public void Googleintershow() {
        // The overlay stays up for 2000 ms before the loaded check. If no ad is ready by then, the
        // overlay closes without showing an ad and without calling the close listener.
        hud.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    hud.dismiss();
                    mInterstitialAd.show();
                } else {

                    hud.dismiss();
                }
            }
        },2000);



        // Set at show time, replacing any earlier listener on the shared interstitial. A load
        // failure only hides the overlay.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                hud.dismiss();

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                adsListner.GoogleAdclose();
            }
        });

    }


    /**
     * Creates and adds a new standard banner on every call. The layout becomes visible when an ad
     * loads and gone when loading fails, and keeps its current visibility until one of these
     * happens.
     */
    public void Banner(RelativeLayout Ad_Layout,Context context){

        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Ad_Layout.addView(mAdView);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Ad_Layout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Ad_Layout.setVisibility(View.GONE);
            }
        });

    }

}
