/*
 * Wraps one interstitial ad and acts as its own ad listener, so load results and closing come back
 * into the same object. showInterstitialAd opens a progress dialog, and dismissing it runs the
 * caller's action and then shows the ad if it has loaded. The dialog is dismissed by either load
 * callback or, when no load is in progress, by a one-second timer. The isInterstitialAdLoading
 * flag, set by loadInterstitialAd and cleared by both callbacks, decides whether that timer is
 * armed, and the dialog field is shared by the callbacks and the timer.
 */
package com.example.photoresizer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.example.photoresizer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdsHelper extends AdListener {

    private InterstitialAd mInterstitialAd;
    private Context mContext;
    private ProgressDialog dialog = null;
    private boolean isInterstitialAdLoading = false;
    private boolean reloadAd = false;

    public InterstitialAdsHelper(Context context) {

        mContext = context;

        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstitial_ad_unit_id));
        // Registering this object routes the ad's load, failure and close events to the overrides
        // below.
        mInterstitialAd.setAdListener(this);
    }

    public void destroy() {

    }

    public interface ActionListener {
        public void performAction();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // reloadAd stays false until setReloadAd(true), so by default a closed ad is not requested
        // again.
        if (reloadAd) {
            loadInterstitialAd();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // A failed load still dismisses the dialog, so the waiting action runs; only the ad is
        // skipped, because isLoaded() is false.
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        isInterstitialAdLoading = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // If showInterstitialAd runs without a prior load request, the flag is false and the
        // dialog closes on the one-second timer.
        isInterstitialAdLoading = true;
    }

    public void showInterstitialAd(ActionListener actionListener) {
        loadingAdsDialog(mContext, actionListener);
    }

    public void setReloadAd(boolean reloadAd) {
        this.reloadAd = reloadAd;
    }

    private void loadingAdsDialog(Context context, ActionListener actionListener) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.loadingads_));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                actionListener.performAction();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        // While a load is pending no timer is set, and the dialog waits for onAdLoaded or
        // onAdFailedToLoad.
        if (!isInterstitialAdLoading) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }, 1000);
        }
    }
}
