/*
 * Shows a full-screen splash layout, starts loading an interstitial ad right away, and after a
 * fixed delay hands control to the application's showAdIfAvailable with a callback that chooses
 * between that interstitial and MainActivity. mInterstitialAd is created in onCreate before
 * requestNewInterstitial runs, and that order must hold. Both branches of the callback start
 * MainActivity and finish the splash; when the ad is shown, this happens only once the ad is
 * closed.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.photoresizer.MyApplication;
import com.example.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    
    public InterstitialAd mInterstitialAd = null;
    /**
     * Starts an asynchronous load into mInterstitialAd, so it may only be called after the field
     * has been assigned.
     */
    public void requestNewInterstitial() {
        Log.d("isAdDelayedToShow","requesting ad");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // When there is no action bar, requireNonNull throws, and the catch only prints the
            // trace, so the splash still shows.
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id_open));
        requestNewInterstitial();
        // The 5000 ms delay gives the interstitial requested above time to load before isLoaded is
        // checked. An ad that is still loading at that point counts as not loaded, and the
        // callback goes straight to MainActivity.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
            ((MyApplication)getApplication())
                    .showAdIfAvailable(this.getParent(), () -> {
                        if(mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                    super.onAdClosed();
                                }
                            });
                        }else{
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }
                    }),5000);
    }
}
