/*
 * Lists the resized images saved in the "Photo Resizer" folder of the app's internal storage as a
 * two-column grid, newest first. onCreate builds the screen and starts GetSaveImagesAsync. Its
 * doInBackground calls getFromSdcard to fill the shared listFile array off the main thread.
 * onPostExecute then keeps only the .jpg, .jpeg and .png files that decode, and hands their paths
 * to RecyclerSavePhotoAdapter, or shows the empty-state text. Back press may show an interstitial
 * before closing, and onDestroy cancels a pending or running task and clears Glide's caches.
 */
package com.example.photoresizer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;
import com.example.photoresizer.adepter.RecyclerSavePhotoAdapter;
import com.example.photoresizer.constant.ResizerConstant;
import com.example.photoresizer.view.CustomTextView;
import com.example.photoresizer.view.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SavedHistoryActivity extends Activity {

    RecyclerView mRecyclerView;
    RecyclerSavePhotoAdapter uriInfoListAdapter;
    GetSaveImagesAsync getImagesAsync = null;
    TextView toolbar_title;
    SharedPreferences prefs;

    /**
     * Written by getFromSdcard on the background thread and read only in onPostExecute, which runs
     * after doInBackground returns. It stays null when the folder does not exist.
     */
    File[] listFile;
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    /**
     * Screen width in pixels minus the widthMarginGrid margin, which dpToPx converts from dp to
     * pixels; it is computed once in onCreate.
     */
    int screenWidth;
    int widthMarginGrid = 15;

    TextView txt_loading;
    RelativeLayout bannerAdContainer, rel_text;
    /**
     * Kept apart from mInterstitialAdsHelper: this ad is shown only from onBackPressed, while the
     * helper is handed to the grid adapter.
     */
    public InterstitialAd mInterstitialAd = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, or Android throws; the flag
        // above hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_saved_history);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);

        mInterstitialAdsHelper = new InterstitialAdsHelper(this);
        mInterstitialAdsHelper.loadInterstitialAd();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels - ImageUtils.dpToPx(this, widthMarginGrid);
        rel_text = findViewById(R.id.rel_text);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike btn_back, home sets RESULT_OK before finishing, so the starting activity
                // can tell the two exits apart; back leaves the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip some
        // layout passes.
        mRecyclerView.setHasFixedSize(true);

        getImagesAsync = new GetSaveImagesAsync();
        // The string argument is ignored by doInBackground; results reach the grid later, in
        // onPostExecute on the main thread.
        getImagesAsync.execute("");

        String folderPath = prefs.getString("folderPath", "");
        // Keeps the text after the last slash, e.g. "/storage/emulated/0/Photo Resizer" gives
        // "Photo Resizer". A value with no slash is used whole, because lastIndexOf returns -1 and
        // substring(0) returns the entire string.
        String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);

        CustomTextView txtFolderName = findViewById(R.id.txtFolderName);
        txtFolderName.setText("( " + folderName + " )");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id_history));
        // onBackPressed shows this ad only if this load has finished by then; otherwise back
        // simply closes.
        requestNewInterstitial();
    }

    public void requestNewInterstitial() {
        Log.d("isAdDelayedToShow", "requesting ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * The ending check is case-sensitive, so "photo.JPG" or "photo.webp" is rejected and never
     * reaches the grid.
     */
    private boolean isImageFile(String filePath) {
        return filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".jpeg");
      }
    public void getFromSdcard() {

        File file = new File(getFilesDir(), "/Photo Resizer");
        // If the folder is missing or is not a directory, listFile keeps its previous value, which
        // is null on the first run.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // Sorts newest first. For object1 modified at 100 and object2 at 200, compare returns
            // 1, which places object2 before object1. Equal times return 0 and keep no particular
            // order.
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    return (object2.lastModified() > object1.lastModified() ? 1 : (object2.lastModified() == object1.lastModified() ? 0 : -1));
                }
            });
        }
    }

    public class GetSaveImagesAsync extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, or from the activity's onDestroy
         * when the task is cancelled while running.
         */
        ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {

            progressDialog = new ProgressDialog(SavedHistoryActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            // Not cancelable, so the user cannot close the dialog while the folder is being read.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... param) {
            // Runs off the main thread; the returned "yes" is not read by onPostExecute.
            getFromSdcard();
            return "yes";
        }

        @Override
        public void onPostExecute(String result) {

            progressDialog.dismiss();
            try {
                // When the folder was missing, listFile is null and this check throws, so the
                // catch below shows the empty-state text and reports the exception.
                if (listFile.length == 0) {
                    rel_text.setVisibility(View.VISIBLE);
                } else {
                    rel_text.setVisibility(View.GONE);
                    ArrayList<String> imageModelArrayList = new ArrayList<>();
                    // Paths are added in listFile order, so the grid keeps the newest-first sort.
                    for (int k = 0; k < listFile.length; k++) {
                        if (isImageFile(listFile[k].getAbsolutePath())){
                        // Skip invalid image files by reading only their bounds
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        File imageFile = new File(listFile[k].getPath());
                        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                        //processing when the file is an image
                        int height = options.outHeight;
                        int width = options.outWidth;
                        // A failed bounds decode leaves outWidth and outHeight at -1. So
                        // zero-length files and unreadable images are left out, even with an image
                        // extension.
                        if (imageFile.length() > 0 && width > 0 && height > 0) {
                            imageModelArrayList.add(listFile[k].getPath());
                        }
                    }
                    }

                    // When every file is filtered out, the empty-state text is shown instead.
                    if (imageModelArrayList.size() != 0) {
                        uriInfoListAdapter = new RecyclerSavePhotoAdapter(SavedHistoryActivity.this, imageModelArrayList, mInterstitialAdsHelper);
                        // With stable ids, RecyclerView matches item views across updates by id,
                        // which requires the adapter to give each position a unique getItemId.
                        uriInfoListAdapter.setHasStableIds(true);
                        mRecyclerView.setAdapter(uriInfoListAdapter);
                    } else {
                        rel_text.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                rel_text.setVisibility(View.VISIBLE);
                CrashlyticsTracker.report(e, "Exception");
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // The close listener is attached right after show(), and the activity finishes only when
        // the ad is closed. If no ad has loaded yet, back finishes at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    SavedHistoryActivity.this.finish();
                }
            });
        } else {
            SavedHistoryActivity.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        try {

            // The helper is released before super.onDestroy(). A failure here is reported but does
            // not stop the cleanup that follows.
            if (mInterstitialAdsHelper != null) {
                mInterstitialAdsHelper.destroy();
                mInterstitialAdsHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        super.onDestroy();


        try {

            // Glide requires clearDiskCache to run off the main thread, so it gets its own thread.
            // clearMemory below must run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Glide.get(SavedHistoryActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                }
            }).start();

            Glide.get(this).clearMemory();
            toolbar_title = null;
            // Only PENDING or RUNNING tasks are cancelled; a FINISHED task is left alone and keeps
            // its reference.
            if (getImagesAsync != null && getImagesAsync.getStatus() == AsyncTask.Status.PENDING) {
                getImagesAsync.cancel(true);
                getImagesAsync = null;
            }
            if (getImagesAsync != null && getImagesAsync.getStatus() == AsyncTask.Status.RUNNING) {
                // A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
                getImagesAsync.progressDialog.dismiss();
                getImagesAsync.cancel(true);
                getImagesAsync = null;
            }
            rel_text = null;
            mRecyclerView = null;
            uriInfoListAdapter = null;

        } catch (OutOfMemoryError error) {

            error.printStackTrace();
            CrashlyticsTracker.report(error, "Exception");
        } catch (Exception e1) {
            e1.printStackTrace();
            CrashlyticsTracker.report(e1, "Exception");
        }

        ResizerConstant.freeMemory();
    }
}
