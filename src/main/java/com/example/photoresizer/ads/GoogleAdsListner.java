/*
 * Callback that GoogleInter invokes when a shown interstitial ad is closed.
 */
package com.example.photoresizer.ads;

public interface GoogleAdsListner {
    void GoogleAdclose();
}
