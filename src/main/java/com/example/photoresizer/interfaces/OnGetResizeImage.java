/*
 * Callback that delivers a resized image's Uri together with an integer position.
 */
package com.example.photoresizer.interfaces;

import android.net.Uri;

public interface OnGetResizeImage {
    public void getResize(int position, Uri uri);
}
