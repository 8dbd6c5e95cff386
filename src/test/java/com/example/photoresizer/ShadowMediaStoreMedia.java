package com.example.photoresizer;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap; this one
 * decodes the image at the Uri, as a device does. Set for every run in robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed even if decoding fails; data BitmapFactory cannot decode gives
        // null, not an exception.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
