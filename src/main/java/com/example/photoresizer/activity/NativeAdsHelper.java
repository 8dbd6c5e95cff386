package com.example.photoresizer.activity;

import android.app.Activity;
import android.widget.FrameLayout;

import com.example.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class NativeAdsHelper {

    /**
     * Loads an ad view and adds it to frameLayout once it has loaded, so the frame stays empty
     * while none loads. Both callers pass true for large; the banner is the one size served.
     */
    public void loadNativeAd(Activity activity, FrameLayout frameLayout, boolean large) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // removeAllViews drops any earlier ad, so a refreshed ad that loads again never
                // stacks a second view in the frame.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
