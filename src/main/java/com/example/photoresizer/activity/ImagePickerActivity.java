/*
 * Hosts a gallery fragment where the user picks images, keeps the chosen URIs in mSelectedImages
 * with a visible counter, and sends them on to the editing screen named by the stored choice. The
 * add, remove and contains methods are public so the selection can be changed from outside this
 * class; removeUri also refreshes the adapter held statically in GalleryFragment. The done button
 * and a camera capture both pick the target screen the same way and pass URIs under
 * "arrayListUri". The camera path starts in openCamera, which writes to a fixed private file, and
 * comes back through onActivityResult with request code 1025.
 */
package com.example.photoresizer.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.constant.ResizerConstant;
import com.example.photoresizer.fragments.GalleryFragment;
import com.example.photoresizer.view.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private GalleryFragment galleryFragment;
    /**
     * Selected URIs in pick order.
     */
    ArrayList<Uri> mSelectedImages;
    CustomTextView txtCount;

    private int min = 1, max = 1;

    TextView txt_loading;
    RelativeLayout bannerAdContainer;
    SharedPreferences remove_ad_pref;
    SharedPref sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_picker);

        // getExtras() must be non-null here, so the launching intent has to carry extras; if the
        // "max" key is absent, getInt yields 0.
        max = getIntent().getExtras().getInt("max");

        mSelectedImages = new ArrayList<>();

        txtCount = findViewById(R.id.txtCount);
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        sharedPref = new SharedPref(this);

        setSelectedPhotoRecyclerView();

        galleryFragment = new GalleryFragment();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, galleryFragment);
        fragmentTransaction.commit();

        // An empty selection shows a toast and stays on this screen. Otherwise the choice string
        // picks the target: "compress" opens Resize, "crop" PhotoResizerActivity, "resizeAdvanced"
        // ImageResize, and anything else ImageCompressor. finish() then drops this picker from the
        // back stack.
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (mSelectedImages.size() == 0) {
                Toast.makeText(ImagePickerActivity.this, getResources().getString(R.string.min_count_msg), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent;
                switch (sharedPref.getChoice()) {
                    case "compress":
                        intent = new Intent(ImagePickerActivity.this, Resize.class);
                        break;
                    case "crop":
                        intent = new Intent(ImagePickerActivity.this, PhotoResizerActivity.class);
                        break;
                    case "resizeAdvanced":
                        intent = new Intent(ImagePickerActivity.this, ImageResize.class);
                        break;
                    default:
                        intent = new Intent(ImagePickerActivity.this, ImageCompressor.class);
                        break;
                }
                intent.putExtra("way","main");
                intent.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                startActivity(intent);
                finish();
            }
        });

        // The toolbar icon and the back key act alike: a gallery that needs refreshing is
        // refreshed instead of leaving.
        findViewById(R.id.icon_toolbar).setOnClickListener(v -> {
            if(galleryFragment.needRefreshing()) {
                galleryFragment.refreshGallery();
            } else {
                finish();
            }
        });

        findViewById(R.id.useCamera).setOnClickListener(view -> openCamera());

    }

    @Override
    public void onBackPressed() {
        if(galleryFragment.needRefreshing())
            galleryFragment.refreshGallery();
        else
            super.onBackPressed();
    }

    private void setSelectedPhotoRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }

    /**
     * Appends without checking for duplicates, then shows the counter with the new size.
     */
    public void addImage(Uri uri) {
        try {
            mSelectedImages.add(uri);

            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(mSelectedImages.size()));

        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * List.remove drops only the first equal URI. At zero the counter is hidden, and the gallery
     * adapter is told to redraw so the cells match the selection.
     */
    public void removeUri(Uri uri) {
        try {
            mSelectedImages.remove(uri);
            if(mSelectedImages.size() == 0) {
                txtCount.setVisibility(View.GONE);
            }
            txtCount.setText(String.valueOf(mSelectedImages.size()));

            GalleryFragment.mGalleryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    public boolean containsImage(Uri uri) {
        return mSelectedImages.contains(uri);
    }

    /**
     * True only when there is an active network and it reports connected; a null NetworkInfo, as
     * with no network, gives false.
     */
    private boolean isNetworkAvailable() {
        // Using ConnectivityManager to check for Network Connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Glide's disk cache must be cleared off the main thread, hence the new thread, while
     * clearMemory must run on the main thread, so it is called directly. OutOfMemoryError is
     * caught separately because it is an Error, not an Exception.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            new Thread(() -> {
                try {
                    Glide.get(ImagePickerActivity.this).clearDiskCache();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }
            }).start();
            Glide.get(ImagePickerActivity.this).clearMemory();
            galleryFragment = null;
            txtCount = null;
            ResizerConstant.freeMemory();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    private File tempFile = null;
    /**
     * Each capture goes to the same file, .temp.jpg in app-private storage, so a new photo
     * overwrites the last one. The camera writes through a FileProvider URI, so write and read
     * access are granted both to every activity matching the capture intent and through the intent
     * flags. Request code 1025 ties the result to onActivityResult.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        tempFile = new File(getFilesDir(), ".temp.jpg");

        Uri uri = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext()
                        .getPackageName() + ".provider", tempFile);
        List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            grantUriPermission(packageName,uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraIntent, 1025);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set, the camera may return no data Intent, so codes 1024 and 1025
            // get through even when data is null; only 1025 is handled below.
            if (data != null || requestCode == 1024 || requestCode == 1025) {
                switch (requestCode) {
                    case 1025:
                        try {
                            // tempFile is a field set in openCamera; if the activity was recreated
                            // while the camera was open it is null here, and the same fixed file
                            // is used.
                            Uri uri = Uri.fromFile(tempFile != null ? tempFile : new File(getFilesDir(), ".temp.jpg"));

                            ArrayList<Uri> arrayListuri = new ArrayList<>();
                            arrayListuri.add(uri);

                            if(uri != null) {
                                Intent intent;
                                switch (sharedPref.getChoice()) {
                                    case "compress":
                                        intent = new Intent(ImagePickerActivity.this, Resize.class);
                                        break;
                                    case "crop":
                                        intent = new Intent(ImagePickerActivity.this, PhotoResizerActivity.class);
                                        break;
                                    case "resizeAdvanced":
                                        intent = new Intent(ImagePickerActivity.this, ImageResize.class);
                                        break;
                                    default:
                                        intent = new Intent(ImagePickerActivity.this, ImageCompressor.class);
                                        break;
                                }
                                intent.putExtra("way","main");
                                intent.putParcelableArrayListExtra("arrayListUri", arrayListuri);
                                // Unlike the done button, this path does not call finish(), so the
                                // picker stays under the next screen.
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashlyticsTracker.report(e, "Exception");
                        }
                        break;
                }

            }
        }
    }
}
