package com.example.photoresizer.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.example.photoresizer.R;
import com.example.photoresizer.constant.ResizerConstant;
import com.example.photoresizer.interfaces.OnGetCropBitmap;
import com.example.photoresizer.crop.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Crops one image and hands the result back through PhotoResizerActivity.cropCallback, together
 * with the position it was opened for.
 */
public class Image_Crop extends AppCompatActivity {
    OnGetCropBitmap cropBitmapListener;
    CropImageView cropImageView;
    int positionIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image__crop);
        try {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Uri uri = getIntent().getData();
        // The caller must send "positionIs". Without any extras, getExtras() returns null and this
        // line throws.
        positionIs = getIntent().getExtras().getInt("positionIs");
        // Relies on PhotoResizerActivity having set its static cropCallback first. If it is null,
        // the call at done fails and the error dialog is shown.
        cropBitmapListener = PhotoResizerActivity.cropCallback;
        cropImageView = findViewById(R.id.cropImageView2);
        File file = new File(uri.getPath());
        Bitmap bitmap = null;
        try {
            // A failed load leaves bitmap null, so the view is given null and shows nothing, and
            // the error dialog is shown.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(file));
        } catch (IOException e) {
            e.printStackTrace();
            ResizerConstant.showErrorDialog(this, "finished");
        }
        cropImageView.setImageBitmap(bitmap);

        findViewById(R.id.done).setOnClickListener(v -> {
            Bitmap croppedBitmap = cropImageView.getCroppedImage();
            try {
                // Failures in the listener are reported and shown in a dialog, and the screen
                // stays open so the crop can be retried.
                cropBitmapListener.getCropBitmap(croppedBitmap, positionIs);
                this.finish();


            } catch (Exception e) {
                CrashlyticsTracker.report(e, "String1Exception");
                ResizerConstant.showErrorDialog(this, "finished");

            } catch (Error e) {
                CrashlyticsTracker.report(e, "String2Exception");
                ResizerConstant.showErrorDialog(this, "finished");
            }

        });


    }


}
