/*
 * Static helpers: a garbage-collection hint, a full-width error dialog, and the app typeface,
 * which comes from the single copy that ImageUtils caches.
 */
package com.example.photoresizer.constant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

import com.example.photoresizer.R;
import com.example.photoresizer.view.ImageUtils;

public class ResizerConstant {

    public static void freeMemory() {
        // Only a request; the runtime may collect later or not at all.
        System.gc();
    }

    /**
     * Shows running_dialog with the error text; OK only dismisses it, so the screen stays open.
     */
    public static void showErrorDialog(Activity activity, String error) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.running_dialog);
        ((TextView) dialog.findViewById(R.id.txt_header)).setText(R.string.error);
        ((TextView) dialog.findViewById(R.id.txtDes)).setText(error);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Comes after show(), as getWindowLayoutparams expects, so the dialog window then spans
        // the screen width.
        dialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog));
    }

    public static Typeface typeface(Context context) {
        return ImageUtils.getTextTypeface(context);
    }
}
