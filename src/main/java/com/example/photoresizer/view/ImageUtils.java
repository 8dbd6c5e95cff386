package com.example.photoresizer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.WindowManager;

import java.io.IOException;

public class ImageUtils {

    private static Typeface typeface;

    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads only the bounds of the file at uri.getPath(); outWidth and outHeight stay -1 when the
     * file can't be read.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Preset so that a failed read can be told apart from a real size.
        options.outWidth = options.outHeight = -1;
        BitmapFactory.decodeFile(uri.getPath(), options);
        return options;
    }

    /**
     * Decodes the file at uri.getPath() with the largest power-of-two inSampleSize that keeps its
     * longer side at or above size; a 4000 px side asked for 1000 px decodes at 1000 px.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int size) throws IOException {
        BitmapFactory.Options options = getBitmapDims(uri, context);
        // After a failed read, longer is -1. The loop then never doubles, and the decode below is
        // skipped.
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Math.max(size, 1) stops a size of 0 or less from doubling without end. For example, 4000
        // px with size 1000 passes 2000 and 1000, so inSampleSize ends at 4.
        while (longer / (options.inSampleSize * 2) >= Math.max(size, 1)) {
            options.inSampleSize *= 2;
        }
        // A failed bounds read and a failed decode both end in the IOException below.
        Bitmap bitmap = longer > 0 ? BitmapFactory.decodeFile(uri.getPath(), options) : null;
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    /**
     * The app font from assets, loaded once.
     */
    public static Typeface getTextTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
        }
        return typeface;
    }

    /**
     * The dialog window's attributes with the screen's width; used after show().
     */
    public static WindowManager.LayoutParams getWindowLayoutparams(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Only the width changes; the height and every other attribute stay as the window had
        // them.
        params.width = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        return params;
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The scale may exceed 1, so smaller bitmaps are enlarged. For example, 400 x 200 into 100
        // x 100 scales by 0.25 to 100 x 50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
