/*
 * Callback that delivers a cropped bitmap together with an integer position.
 */
package com.example.photoresizer.interfaces;

import android.graphics.Bitmap;

public interface OnGetCropBitmap {
    void getCropBitmap(Bitmap bitmap, int position);
}
