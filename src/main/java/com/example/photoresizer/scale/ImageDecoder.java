/*
 * Decodes a whole image from a Uri into one Bitmap and throws on failure.
 */
package com.example.photoresizer.scale;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;
}
