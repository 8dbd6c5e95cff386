/*
 * Callback fired when ads are removed; it passes no data.
 */
package com.example.photoresizer.interfaces;

public interface OnGetAdsRemoved {
    void getAdsRemoved();
}
