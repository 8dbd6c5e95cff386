/*
 * Region-by-region image decoding: init opens a Uri and returns a Point, after which decodeRegion
 * reads one Rect at a sample size and recycle releases resources.
 */
package com.example.photoresizer.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {

    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();
}
