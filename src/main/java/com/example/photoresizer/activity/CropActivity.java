/*
 * Full-screen crop screen that loads the image from the intent's data URI on a background task,
 * shrinking the request after each out-of-memory failure. It then shows the image in a
 * CropImageView and reads the crop settings from the extras. A "w:h" value fixes the crop frame's
 * aspect ratio. On Done, the cropped bitmap, optionally scaled, goes back through the static
 * callback taken from PhotoResizerActivity, together with the position it was opened for.
 */
package com.example.photoresizer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.photoresizer.R;
import com.example.photoresizer.constant.ResizerConstant;
import com.example.photoresizer.crop.CropImageView;
import com.example.photoresizer.interfaces.OnGetCropBitmap;
import com.example.photoresizer.view.ImageUtils;

import java.io.IOException;

public class CropActivity extends Activity {

    float screenWidth, screenHeight;
    RelativeLayout header, rel, footer;
    /**
     * Copied from a static field in onCreate, so PhotoResizerActivity must set it before this
     * screen starts or Done fails.
     */
    OnGetCropBitmap cropCallback;
    CropImageView cropimage;
    Button done;
    /**
     * Filled in by onPostExecute from the extras; they stay 0 when the crop value is
     * "NoRestriction".
     */
    int ratioWidth, ratioHeight, positionIs;
    /**
     * Read from the "adjectsize" extra once loading ends; while true, Done scales the crop to
     * exactly ratioWidth by ratioHeight pixels.
     */
    boolean adjectsize = false;
    int headerHeight = 50; //height in dp subtracted from the screen height

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        cropCallback = PhotoResizerActivity.cropCallback;

        header = findViewById(R.id.header);
        rel = findViewById(R.id.rel);
        footer = findViewById(R.id.footer);
        cropimage = findViewById(R.id.cropimage);
        done = findViewById(R.id.done);

        footer.setVisibility(View.GONE);
        //Screen area available for the image
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The space left for the image is the full height less 50dp; the loader below only
        // enlarges bitmaps smaller than this area.
        screenHeight = metrics.heightPixels - ImageUtils.dpToPx(CropActivity.this, headerHeight);

        // Loading starts only when extras exist, because onPostExecute reads its crop settings
        // from them.
        if (getIntent().getExtras() != null) {
            new ResizeImageAsync().execute();
        }

        findViewById(R.id.btn_bck).setOnClickListener(view -> finish());

        done.setOnClickListener(view -> {

            try {
                Bitmap croppedBitmap = cropimage.getCroppedImage();
                Bitmap finalBitmap;
                // With a "16:9" value and adjectsize set, the output is a 16 by 9 pixel bitmap
                // whatever size the crop was.
                if (adjectsize) {
                    finalBitmap = Bitmap.createScaledBitmap(croppedBitmap, ratioWidth, ratioHeight, false);
                } else {
                    finalBitmap = croppedBitmap;
                }
                cropCallback.getCropBitmap(finalBitmap, positionIs);
                finish();
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "String1Exception");
                ResizerConstant.showErrorDialog(CropActivity.this, "finished");
            } catch (Error e) {
                CrashlyticsTracker.report(e, "String2Exception");
                ResizerConstant.showErrorDialog(CropActivity.this, "finished");
            }


        });

    }


    /*.....................loading image from uri into bitmap, shrinking on out of memory...................*/
    private Bitmap setImageBitmap(Uri uri) {

        Bitmap bitmap = null;
        try {
            // Only the image's dimensions are read here, to pick the longest side as the first
            // requested size.
            BitmapFactory.Options o = ImageUtils.getBitmapDims(uri, CropActivity.this);
            float width = o.outWidth, height = o.outHeight;
            float scale = 1;
            float longestSide = width > height ? width : height;
            // Each OutOfMemoryError lowers the scale by 0.1 and tries again. For a 4000x3000 image
            // the requests are 4000, then about 3600, then 3200, stopping once scale is no longer
            // above 0.1.
            while (scale > 0.1f) {
                int reqImgWidth = (int) (scale * longestSide);
                try {
                    bitmap = ImageUtils.getResampleImageBitmap(uri, CropActivity.this, reqImgWidth);
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    scale = scale - 0.1f;
                } catch (IOException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                    break;
                }
            }
            if (bitmap != null) {
                // Enlarging happens only when the bitmap is smaller than the area on both sides; a
                // bitmap that is larger on either side comes back as loaded.
                if (screenWidth > bitmap.getWidth() && screenHeight > bitmap.getHeight()) {
                    return ImageUtils.resizeBitmap(bitmap, (int) screenWidth, (int) screenHeight);
                } else {
                    return bitmap;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        // Reached after an outer OutOfMemoryError, or when every attempt failed, in which case
        // this is null and the caller shows the error dialog.
        return bitmap;
    }

    /*.....................class for loading image into bitmap...................*/
    private class ResizeImageAsync extends AsyncTask<String, String, Bitmap> {

        ProgressDialog dialogIs;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            dialogIs = new ProgressDialog(CropActivity.this);
            dialogIs.setMessage(getResources().getString(R.string.plzwait));
            dialogIs.setCancelable(false);
            dialogIs.show();
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            return setImageBitmap(getIntent().getData());
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dialogIs.dismiss();
            ResizerConstant.freeMemory();
            if (bitmap != null) {

                cropimage.setImageBitmap(bitmap);
                String valuesOfCrop = getIntent().getExtras().getString("valueOfPosition");
                positionIs = getIntent().getExtras().getInt("positionIs");
                adjectsize = getIntent().getExtras().getBoolean("adjectsize");
                // The "valueOfPosition" extra is either "NoRestriction" or a "w:h" pair such as
                // "4:3". A pair is split on the colon into ratioWidth 4 and ratioHeight 3; a value
                // without a colon or with non-numbers would throw here.
                if (valuesOfCrop.equals("NoRestriction")) {
                    cropimage.post(new Runnable() {
                        @Override
                        public void run() {
                        }

                    });
                    Log.d("working", "no");
                } else {
                    Log.d("working", "yes");
                    String[] splitText = valuesOfCrop.split(":");

                    ratioWidth = Integer.parseInt(splitText[0]);
                    ratioHeight = Integer.parseInt(splitText[1]);

                    // The ratio is applied in a runnable posted to the view's queue, so it runs
                    // after the bitmap just set has been handled by the view.
                    cropimage.post(new Runnable() {
                        @Override
                        public void run() {
                            cropimage.setFixedAspectRatio(true);
                            cropimage.setAspectRatio(ratioWidth, ratioHeight);
                        }

                    });
                }

            } else {
                ResizerConstant.showErrorDialog(CropActivity.this, "finished");
            }
        }
    }

}
