/*
 * Runs the photo resizing screen. It turns the picked images into a list of source and output
 * paths, shows them in a two-column grid, and lets the user resize or crop one image at a time or
 * start a batch resize in a background service. mModifiedImages holds pairs: each source path sits
 * at an even index and its output path at the next odd index. Saves, zips, format changes and
 * folder moves all target the odd entries. Single-image saves run in ResizeImageAsync or
 * saveCropBitmap, and a failed save enters a retry chain that shrinks the shared bitmapIs to 80
 * percent per attempt, up to five times. Batch work is a BatchProcess stored as JSON in shared
 * preferences: this screen writes it as START, follows a progress broadcast, and rewrites it as
 * VIEW once it reads COMPLETED.
 */
package com.example.photoresizer.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.adepter.RecyclerPhotoAdapter;
import com.example.photoresizer.ads.GoogleInter;
import com.example.photoresizer.constant.ResizerConstant;
import com.example.photoresizer.interfaces.OnGetCropBitmap;
import com.example.photoresizer.interfaces.OnGetResizeImage;
import com.example.photoresizer.service.BatchResizeService;
import com.example.photoresizer.view.CustomTextView;
import com.example.photoresizer.view.HeaderTextView;
import com.example.photoresizer.view.ImageUtils;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PhotoResizerActivity extends AppCompatActivity implements OnClickListener, OnGetCropBitmap, OnGetResizeImage {

    /**
     * Request code for the store page opened by the excellent rating. onActivityResult uses it
     * only to hide the feedback panel when that page returns.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;
    /**
     * Chunk size in bytes for copying each file into the zip. It is also the buffer size of each
     * input stream used there.
     */
    private static final int BUFFER = 2048;
    private Animation animSlideUp, animSlideDown;
    /**
     * Static handle set to this activity in onCreate, so calls to getCropBitmap through it reach
     * the most recently created instance.
     */
    public static OnGetCropBitmap cropCallback;
    RelativeLayout lay_BatchResize, lay_shareAll, lay_app_finish;
    TextView progressbar_txt, txt_loading, txtWidth, txtHeight, txtHint, txtMax, mProgressView;
    ProgressBar progress_bar;
    LoadingImageUriAsync loadingAsync;
    RelativeLayout lay_progressBar, lay_progressBar2;
    RecyclerView mRecyclerView;
    RecyclerPhotoAdapter uriInfoListAdapter;
    /**
     * Grid scroll state taken before a save or a batch start. It is restored after a single save,
     * so the refreshed grid stays where the user was.
     */
    private Parcelable recyclerViewState;
    /**
     * Uris handed in under arrayListUri. LoadingImageUriAsync turns each one into a pair of
     * entries in mModifiedImages.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * Pairs of paths: index 2k is the k-th source image and 2k+1 is where its result is written.
     * With three picks the list has six entries, and size()/2 gives 3, the image count used by the
     * batch progress bar.
     */
    ArrayList<String> mModifiedImages = new ArrayList<>();
    /**
     * Runs parallel to mModifiedImages. When the lists are built here, true marks a source entry
     * and false marks an output entry. onCreate and the receiver show the viewModified alert if
     * the stored job's copy of this list holds any false.
     */
    ArrayList<Boolean> mbooleanList = new ArrayList<>();
    private CompressFiles mCompressFiles;
    /**
     * The three rating arrays are filled in the order bad, good, excellent. onClick indexes
     * ImageArr by that order, while the selection helpers match by view id.
     */
    View[] ImageArr = new View[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];
    /**
     * requireWidth/requireHeight hold the pixel size the single-image dialog last computed.
     * widthhold/heighthold hold the size of the bitmap being saved and drop to 80 percent on each
     * retry, e.g. 1000x800 becomes 800x640, then 640x512.
     */
    int requireWidth, requireHeight, widthhold, heighthold;
    /**
     * Smallest width or height in pixels accepted in pixel mode, both while typing and on OK.
     */
    int min_width_heigth = 10;
    /**
     * Last bitmap produced by a crop or a resize. The retry paths scale this bitmap down and save
     * it again, and getResize and onDestroy recycle it.
     */
    Bitmap bitmapIs = null;
    /**
     * Number of shrink-and-retry attempts allowed before the Error dialog shows. countSize counts
     * the attempts and is reset to 0 by each new crop, each new resize and each give-up.
     */
    int outofmemoryCall_Num = 5;
    RelativeLayout bannerAdContainer;
    AdView mAdView;
    /**
     * ratio is the original height over the original width of the image in the single-image
     * dialog, e.g. 0.75 for 4000x3000. The screen sizes are in pixels, and the height excludes the
     * header.
     */
    float ratio, screenWidth, screenHeight, originalWidth, originalHeight;
    ResizeImageAsync resizeAsync;
    EditText editText, editText2;
    CheckBox checkBox;
    RadioGroup radioGroup;
    Button button;
    String[] holdWHArr = new String[0];
    /**
     * Output slot of the current single-image save. The crop and uri paths make it odd, so it
     * points at the output entry right after its source.
     */
    int positinIs;
    /**
     * Header height in dp, subtracted from the screen height in onCreate.
     */
    int headerHeight = 50;
    /**
     * The value 80 is used twice: as the default percentage filled into the resize fields, and as
     * the shrink factor of each retry.
     */
    int persantage_fixed = 80;
    /**
     * Digit limits of the resize fields: 3 in percentage mode and 4 in pixel mode, so at most 999
     * percent or 9999 px.
     */
    int persantage_char_Length = 3;
    int widthHeight_char_Length = 4;
    /**
     * keepratio is true in percentage mode and false in pixel mode. keepratioMaintain follows the
     * keep-ratio checkbox. The focus flags name the field being edited and gate the text watchers.
     * backCall makes the back confirmation open MainActivity.
     */
    boolean keepratio = true, keepratioMaintain = true, focusHorizontal, focusVertical, backCall = false;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout lay_tutorial;
    FrameLayout nativeFrameLayout = null;
    /**
     * Id of the batch notification. It is cancelled once a batch is seen as completed.
     */
    int notification_check_id = 1101;
    /**
     * Preference key holding the batch job as Gson JSON. callService, the receiver and onCreate
     * all read or write this one key.
     */
    private static final String preferenceName = "MyObject";

    /**
     * Single progress dialog shared by the loading task, the resize task and the crop save. Each
     * new dialog replaces the field, and onPause and onDestroy dismiss whatever the field holds.
     */
    ProgressDialog pDialog = null;
    /**
     * Set when a decode needed a smaller size than asked. The next successful resize shows the
     * viewModified alert once and clears the flag.
     */
    boolean checkOutOffMemory = false;
    /**
     * Number of shrink-and-retry attempts already made for the current bitmap.
     */
    int countSize = 0;

    LinearLayout lay_helpFeedback, lay_instructions;
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    Typeface ttf;
    /**
     * Receives the batch progress broadcast. Progress counts finished images from 1, and the grid
     * item refreshed is the matching output slot. On the final tick the stored job is flipped from
     * COMPLETED to VIEW, so the completion steps run only once.
     */
    private BroadcastReceiver myBroadcast_update = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing extra reads as 0, so a broadcast without values shows 0/0.
                    int progress = extras.getInt("progress");
                    int max = extras.getInt("max");
                    progress_bar.setMax(max);
                    progress_bar.setProgress(progress);
                    progressbar_txt.setText(progress + "/" + max);
                    lay_progressBar.setVisibility(View.VISIBLE);
                    lay_BatchResize.setVisibility(View.GONE);

                    if (uriInfoListAdapter != null) {
                        // progress - 1 + progress equals 2*progress - 1, the output entry of the
                        // progress-th source. Progress 3 refreshes index 5, the result of the
                        // third image.
                        uriInfoListAdapter.updateItem(progress - 1 + progress);
                    }
                    // Only the last tick reads the stored job, and it acts only when that job's
                    // status is COMPLETED.
                    if (progress == max) {
                        Gson gson = new Gson();
                        BatchProcess process = gson.fromJson(prefs.getString(preferenceName, ""), BatchProcess.class);
                        if (process.getProcessStatus().equals(BatchProcess.ProcessStatus.COMPLETED)) {
                            // A fresh object copies the pairs, flags, profile and rule with status
                            // VIEW. Neither a later final tick nor a reopened screen (which
                            // restores only COMPLETED or RUNNING) repeats the completion steps.
                            BatchProcess processc = new BatchProcess();
                            processc.setProcessStatus(BatchProcess.ProcessStatus.VIEW);
                            processc.setmUriArr(process.getmUriArr());
                            processc.setMboolean(process.getMboolean());
                            processc.setResizeProfile(process.getResizeProfile());
                            processc.setValueResize(process.getValueResize());
                            editor.putString(preferenceName, gson.toJson(processc));
                            // commit writes synchronously, so the VIEW status is stored before the
                            // screen switches back to its finished state.
                            editor.commit();
                            lay_progressBar.setVisibility(View.GONE);
                            lay_BatchResize.setVisibility(View.VISIBLE);
                            // The feedback panel slides up until the user has rated. The feedBack
                            // flag, set by the rating tabs, keeps it hidden after that.
                            if (prefs.getBoolean("feedBack", false)) {
                                lay_helpFeedback.setVisibility(View.GONE);
                            } else {
                                lay_helpFeedback.setVisibility(View.VISIBLE);
                                lay_instructions.setVisibility(View.VISIBLE);
                                lay_helpFeedback.startAnimation(animSlideUp);
                            }
                            lay_app_finish.setVisibility(View.GONE);
                            lay_shareAll.setVisibility(View.VISIBLE);
                            // The batch notification shares notification_check_id, and it is
                            // removed once completion is shown here.
                            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancel(notification_check_id);
                            // Any false flag in the job's list raises the viewModified alert. The
                            // break keeps it to a single dialog.
                            for (int i = 0; i < process.getMboolean().size(); i++) {
                                if (!process.getMboolean().get(i)) {
                                    waitRunningDialog("viewModified", "");
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
        }
    };


    /**
     * Order matters here. The receiver and prefs come first, screen sizes and ttf are set before
     * initilization uses them, and the views found by initilization exist before the extras branch
     * shows or hides them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resizer);
        getSupportActionBar().hide();
        // Registered on the application context, so it must be unregistered from that same
        // context, which onDestroy does.
        getApplicationContext().registerReceiver(myBroadcast_update, new IntentFilter("myBroadcastProgress"));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        cropCallback = this;

        // A native ad is preloaded into a detached frame so backShowDialog can show it without
        // waiting.
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            nativeFrameLayout = new FrameLayout(getApplicationContext());
            new NativeAdsHelper().loadNativeAd(PhotoResizerActivity.this, nativeFrameLayout, true);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Height in pixels left below the header. The feedback panel is sized from it in
        // initilization.
        screenHeight = metrics.heightPixels - ImageUtils.dpToPx(this, headerHeight);

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);
        // The banner is skipped when ads are turned off or no network is connected. The
        // interstitial is loaded whenever ads are on, online or not.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            } else {
                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer), this);
            }
            mInterstitialAdsHelper = new InterstitialAdsHelper(PhotoResizerActivity.this);
            mInterstitialAdsHelper.loadInterstitialAd();
        }

        ttf = ImageUtils.getTextTypeface(this);
        initilization();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A way of main means a fresh set of picked images. Any other value reopens the screen
            // on the batch job stored in preferences.
            if (extras.getString("way").equals("main")) {
                mSelectedImages = extras.getParcelableArrayList("arrayListUri");
                // Without a list the screen closes with an error toast. An empty list just leaves
                // the grid empty, and no loading runs.
                if (mSelectedImages == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (mSelectedImages.size() != 0) {
                    loadingAsync = new LoadingImageUriAsync();
                    loadingAsync.execute();
                }
            } else {
                // Reopening restores only a job whose status is COMPLETED or RUNNING. Its pairs
                // and flags become this screen's lists, and the stored copy is rewritten as VIEW.
                Gson gson = new Gson();
                BatchProcess process = gson.fromJson(prefs.getString(preferenceName, ""), BatchProcess.class);
                if (process.getProcessStatus().equals(BatchProcess.ProcessStatus.COMPLETED) || process.getProcessStatus().equals(BatchProcess.ProcessStatus.RUNNING)) {
                    mModifiedImages = process.getmUriArr();
                    mbooleanList = process.getMboolean();
                    BatchProcess processCom = new BatchProcess();
                    processCom.setProcessStatus(BatchProcess.ProcessStatus.VIEW);
                    processCom.setmUriArr(process.getmUriArr());
                    processCom.setMboolean(process.getMboolean());
                    processCom.setResizeProfile(process.getResizeProfile());
                    processCom.setValueResize(process.getValueResize());
                    editor.putString(preferenceName, gson.toJson(processCom));
                    editor.commit();
                    lay_progressBar.setVisibility(View.GONE);
                    lay_BatchResize.setVisibility(View.VISIBLE);
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notification_check_id);
                    if (mModifiedImages.size() != 0) {
                        uriInfoListAdapter = new RecyclerPhotoAdapter(this, mModifiedImages, mInterstitialAdsHelper);
                        uriInfoListAdapter.setHasStableIds(true);
                        mRecyclerView.setAdapter(uriInfoListAdapter);
                    }

                    // If the service is no longer running, the batch has ended: share is offered
                    // and leftover false flags raise the alert. While the service still runs, only
                    // the exit button is shown.
                    if (!isBatchServiceRunning(BatchResizeService.class)) {
                        for (int i = 0; i < process.getMboolean().size(); i++) {
                            if (!process.getMboolean().get(i)) {
                                waitRunningDialog("viewModified", "");
                                break;
                            }
                        }
                        lay_app_finish.setVisibility(View.GONE);
                        lay_shareAll.setVisibility(View.VISIBLE);
                    } else {
                        lay_app_finish.setVisibility(View.VISIBLE);
                        lay_shareAll.setVisibility(View.GONE);
                    }

                    // Marks that this screen was reached from a stored job, so confirming back
                    // opens MainActivity instead of only finishing.
                    backCall = true;
                }
            }
        }
        // In crop mode the uiFlow view is hidden.
        if (new SharedPref(this).getChoice().equals("crop")) {
            findViewById(R.id.uiFlow).setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views, wires click targets and applies ttf. It relies on prefs, screenHeight and
     * ttf already being set by onCreate.
     */
    private void initilization() {

        lay_tutorial = findViewById(R.id.lay_tutorial);
        // The tutorial overlay shows until the settings button is first tapped, which stores
        // isViewTutorial.
        if (prefs.getBoolean("isViewTutorial", false)) {
            lay_tutorial.setVisibility(View.GONE);
        } else {
            lay_tutorial.setVisibility(View.VISIBLE);
        }
        // The empty click listener and a touch listener that returns true make the overlay consume
        // every touch. Nothing beneath it reacts while it is shown.
        lay_tutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lay_tutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                return true;
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        lay_BatchResize = findViewById(R.id.lay_BatchResize);
        lay_shareAll = findViewById(R.id.lay_shareAll);
        lay_app_finish = findViewById(R.id.lay_app_finish);
        lay_BatchResize.setOnClickListener(this);
        lay_shareAll.setOnClickListener(this);
        lay_app_finish.setOnClickListener(this);

        lay_progressBar = findViewById(R.id.lay_progressBar);
        lay_progressBar2 = findViewById(R.id.lay_progressBar2);
        progress_bar = findViewById(R.id.progress_bar);
        progressbar_txt = findViewById(R.id.progressbar_txt);
        mProgressView = findViewById(R.id.mProgressView);

        mRecyclerView = findViewById(R.id.recyclerview);
        // Two columns per row for the pair list, with a fixed size so item changes do not
        // re-measure the grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setHasFixedSize(true);

        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);
        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);
        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);
        TextArr[0] = findViewById(R.id.txt_b);
        TextArr[1] = findViewById(R.id.txt_g);
        TextArr[2] = findViewById(R.id.txt_e);
        LayArr[0] = findViewById(R.id.lay_UseBad);
        LayArr[1] = findViewById(R.id.lay_UseGood);
        LayArr[2] = findViewById(R.id.lay_UseExcellent);

        lay_helpFeedback = findViewById(R.id.lay_helpFeedback);
        lay_instructions = findViewById(R.id.lay_instructions);
        // The feedback panel takes half the usable height, which is why screenHeight must be set
        // before this runs.
        lay_helpFeedback.getLayoutParams().height = (int) screenHeight / 2;
        lay_helpFeedback.requestLayout();
        findViewById(R.id.lay_remember).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_orignal)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_modify)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_batchresize)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_share)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_exit)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt11)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_g_h)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_b_h)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_e_h)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_remember)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_g)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_b)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt_e)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt1)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt2)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt3)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt4)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt5)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt6)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt7)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt8)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txt9)).setTypeface(ttf);
        ((TextView) findViewById(R.id.txtMax)).setTypeface(ttf);
        mProgressView.setTypeface(ttf);
        progressbar_txt.setTypeface(ttf);
        // The slide animations are loaded once and reused each time the feedback panel opens or
        // closes.
        animSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
    }


    /**
     * Dispatches every click on the screen. Rating choices change only the feedback panel, while
     * the batch, share and settings actions first check whether the batch service is running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each rating and its _Hide twin highlight the chosen icon, colour its label and show
            // the matching follow-up layout. ImageArr indices 0, 1 and 2 are bad, good and
            // excellent.
            case R.id.lay_bad_Hide:
            case R.id.lay_bad:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;

            case R.id.lay_good_Hide:
            case R.id.lay_good:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;

            case R.id.lay_excellent_Hide:
            case R.id.lay_excellent:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;

            case R.id.lay_remember:
                lay_helpFeedback.startAnimation(animSlideDown);
                lay_helpFeedback.setVisibility(View.GONE);
                break;

            // Bad and good ratings record that feedback was given and show the email dialog. The
            // panel itself stays open until closed.
            case R.id.lay_TabBad:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;

            case R.id.lay_TabGood:
                editor.putBoolean("feedBack", true);
                editor.commit();
                sendEmail();
                break;

            // Excellent records the feedback and opens the store page for this package. The
            // request code lets onActivityResult close the panel on return.
            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack", true);
                editor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivityForResult(intent, OPEN_HELP_ACITIVITY);
                break;

            case R.id.lay_BatchResize:
                // A second batch is refused while the service runs. Otherwise the resize dialog
                // opens in batch mode, with position 0 and no image.
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allreadyRunning), Toast.LENGTH_SHORT).show();
                } else {
                    showResizeDialog(0, null, false);
                }
                break;

            case R.id.lay_shareAll:
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    waitRunningDialog("wait", "");
                } else {
                    // The field is set before the task starts because zip reports progress through
                    // mCompressFiles. The thread pool executor keeps zipping from waiting behind
                    // other AsyncTasks on the default serial executor.
                    mCompressFiles = new CompressFiles();
                    mCompressFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.lay_app_finish:
                // Closes this activity and every activity below it in the task.
                finishAffinity();
                break;

            case R.id.btn_setting:
                // Tapping settings is what dismisses the tutorial for good, even when the settings
                // dialog itself is refused.
                if (!prefs.getBoolean("isViewTutorial", false)) {
                    editor.putBoolean("isViewTutorial", true);
                    editor.commit();
                    lay_tutorial.setVisibility(View.GONE);
                }
                if (isBatchServiceRunning(BatchResizeService.class)) {
                    waitRunningDialog("wait", "");
                } else {
                    showSettingDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves a cropped bitmap into the output slot of the tapped pair. An even (source) position
     * maps to the next index and an odd one is used as is, so both 4 and 5 save to 5. The bitmap
     * and its size are kept for the shrink-and-retry path.
     */
    @Override
    public void getCropBitmap(Bitmap bitmap, int position) {
        // A new crop starts a fresh retry budget.
        countSize = 0;
        recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        bitmapIs = bitmap;
        widthhold = bitmap.getWidth();
        heighthold = bitmap.getHeight();
        if (position % 2 == 0) {
            positinIs = position + 1;
            saveCropBitmap(bitmap, positinIs);
        } else {
            positinIs = position;
            saveCropBitmap(bitmap, position);
        }
    }

    /**
     * Opens the single-image dialog for uri at position. The previous bitmap is recycled and
     * memory freed first, since a new decode is about to allocate one.
     */
    @Override
    public void getResize(int position, Uri uri) {
        countSize = 0;
        if (bitmapIs != null) {
            bitmapIs.recycle();
            bitmapIs = null;
        }
        ResizerConstant.freeMemory();
        showResizeDialog(position, uri, true);
    }

    /**
     * Retry step shared by crops and resizes. While fewer than outofmemoryCall_Num attempts were
     * made, it shrinks the held size to 80 percent and saves bitmapIs again: directly for Crop, or
     * otherwise through a ResizeImageAsync with no uri, which writes bitmapIs to positinIs. From
     * 1000x800 the five attempts are 800x640, 640x512, 512x409, 409x327 and 327x261, and then the
     * Error dialog shows.
     */
    private void callAgainResizeBitmap(String processName) {
        if (countSize < outofmemoryCall_Num) {
            countSize = countSize + 1;
            try {
                widthhold = (widthhold * persantage_fixed) / 100;
                heighthold = (heighthold * persantage_fixed) / 100;
                bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                if (processName.equals("Crop")) {
                    saveCropBitmap(bitmapIs, positinIs);
                } else {
                    resizeAsync = new ResizeImageAsync(positinIs, null, widthhold, heighthold);
                    resizeAsync.execute();
                }
            } catch (Error | Exception err) {
                callAgainResizeBitmap(processName);
            }
        } else {
            // The budget is spent: the counter resets for the next job and the user sees the Error
            // dialog.
            countSize = 0;
            waitRunningDialog("Error", "");
        }
    }

    /**
     * Builds the resize dialog. With fromUri it sizes one image: the fields and the pixel preview
     * stay in step through requireWidth/requireHeight, and OK starts a ResizeImageAsync. Without
     * it the dialog describes a batch rule as text, such as 50 * 50 or 800 * auto, and OK passes
     * it to callService. keepratio, keepratioMaintain and the focus flags are fields shared by all
     * listeners below and are reset each time the dialog opens.
     */
    private void showResizeDialog(final int position, final Uri uri, final boolean fromUri) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_resize_dialog);
        dialog.setCancelable(true);
        // The dialog's views go into activity fields, which the lambdas below read.
        editText = dialog.findViewById(R.id.editWidth);
        editText2 = dialog.findViewById(R.id.editHeight);
        txtWidth = dialog.findViewById(R.id.txtWidth);
        txtHeight = dialog.findViewById(R.id.txtHeight);
        txtHint = dialog.findViewById(R.id.txtError);
        txtMax = dialog.findViewById(R.id.txtMax);
        checkBox = dialog.findViewById(R.id.checkBoxMaintain);
        radioGroup = dialog.findViewById(R.id.radioGroup);
        button = dialog.findViewById(R.id.btn_ok);

        if (fromUri) {
            // inJustDecodeBounds reads only the image header, giving its size without allocating
            // pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
            originalWidth = options.outWidth;
            originalHeight = options.outHeight;
            // Height over width as floats. A 4000x3000 image gives 0.75, and the default 80
            // percent shows as 3200 and 2400 in the preview.
            ratio = originalHeight / originalWidth;
            txtWidth.setVisibility(View.VISIBLE);
            txtHeight.setVisibility(View.VISIBLE);
            requireWidth = (int) ((originalWidth * persantage_fixed) / 100);
            requireHeight = (int) ((originalHeight * persantage_fixed) / 100);
            txtWidth.setText(String.valueOf(requireWidth));
            txtHeight.setText(String.valueOf(requireHeight));
        } else {
            // Batch mode has no single image, so there is no pixel preview.
            txtWidth.setVisibility(View.GONE);
            txtHeight.setVisibility(View.GONE);
        }

        // Only the width field gets the default 80. The text watchers are not attached yet, so
        // this does not copy into the height field.
        editText.setText(String.valueOf(persantage_fixed));
        keepratio = true;
        keepratioMaintain = true;
        focusHorizontal = true;
        focusVertical = false;
        checkBox.setChecked(true);
        // Percentage mode starts with a 3-digit limit, and the limit label goes to the original
        // txtMax view.
        setMaxLength(persantage_char_Length, editText, editText2, txtMax);
        editText.setTypeface(ttf);
        editText2.setTypeface(ttf);
        ((RadioButton) dialog.findViewById(R.id.radioPersentage)).setTypeface(ttf);
        ((RadioButton) dialog.findViewById(R.id.radioPixel)).setTypeface(ttf);
        editText2.setTypeface(ttf);
        checkBox.setTypeface(ttf);

        // Ticking keep-ratio brings the two fields into line: whichever field holds the larger
        // number drives the other. In percentage mode, width 50 and height 70 both become 70. In
        // pixel mode the other side comes from ratio.
        checkBox.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                keepratioMaintain = true;
                if (fromUri) {
                    // If both fields are empty nothing changes. If only one is empty, it counts as
                    // 0.
                    if (editText.getText().toString().isEmpty() && editText2.getText().toString().isEmpty()) {
                        //do nothing
                    } else {
                        int tempWidth = 0;
                        int tempHeight = 0;
                        if (editText.getText().toString().isEmpty()) {
                            tempHeight = Integer.parseInt(editText2.getText().toString());
                        } else {
                            if (editText2.getText().toString().isEmpty()) {
                                tempWidth = Integer.parseInt(editText.getText().toString());
                            } else {
                                tempWidth = Integer.parseInt(editText.getText().toString());
                                tempHeight = Integer.parseInt(editText2.getText().toString());
                            }
                        }
                        // Percentage example with a 4000x3000 image: width 60 and height 40 set
                        // the height field to 60 and requireHeight to 1800.
                        if (tempWidth >= tempHeight) {
                            if (keepratio) {
                                requireHeight = (int) ((originalHeight * tempWidth) / 100);
                                editText2.setText(String.valueOf(tempWidth));
                                txtHeight.setText(String.valueOf(requireHeight));
                            } else {
                                // requireHeight comes from the stored requireWidth, while the
                                // field shows the typed width times ratio. Width 2000 with ratio
                                // 0.75 shows 1500.
                                requireHeight = (int) ((float) requireWidth * ratio);
                                editText2.setText(String.valueOf((int) ((tempWidth) * ratio)));
                            }
                        } else {
                            if (keepratio) {
                                requireWidth = (int) ((originalWidth * tempHeight) / 100);
                                editText.setText(String.valueOf(tempHeight));
                                txtWidth.setText(String.valueOf(requireWidth));
                            } else {
                                requireWidth = (int) ((float) requireHeight / ratio);
                                editText.setText(String.valueOf((int) (tempHeight / ratio)));
                            }
                        }
                    }
                } else {
                    // Batch percentage mode: the larger number is copied into the other field,
                    // since one percentage then applies to both sides.
                    if (keepratio) {
                        if (editText.getText().toString().isEmpty() && editText2.getText().toString().isEmpty()) {
                            //do nothing
                        } else {
                            int tempWidth = 0;
                            int tempHeight = 0;
                            if (editText.getText().toString().isEmpty()) {
                                tempHeight = Integer.parseInt(editText2.getText().toString());
                            } else {
                                if (editText2.getText().toString().isEmpty()) {
                                    tempWidth = Integer.parseInt(editText.getText().toString());
                                } else {
                                    tempWidth = Integer.parseInt(editText.getText().toString());
                                    tempHeight = Integer.parseInt(editText2.getText().toString());
                                }
                            }
                            if (tempWidth >= tempHeight) {
                                editText2.setText(String.valueOf(tempWidth));
                            } else {
                                editText.setText(String.valueOf(tempHeight));
                            }
                        }
                    } else {
                        // Batch pixel mode with keep-ratio: only the focused side is asked for and
                        // the other field is cleared, as that side is later sent as auto.
                        if (focusHorizontal) {
                            editText.setHint(getResources().getString(R.string.txt_Width));
                            editText2.setHint(getResources().getString(R.string.txtwidthhint));
                            editText2.setText("");
                        } else {
                            editText2.setHint(getResources().getString(R.string.txt_Height));
                            editText.setHint(getResources().getString(R.string.txtwidthhint));
                            editText.setText("");
                        }
                    }
                }
            } else {
                // Unticked: in batch pixel mode both fields get plain width and height hints
                // again.
                keepratioMaintain = false;
                if (!fromUri) {
                    if (!keepratio) {
                        editText.setHint(getResources().getString(R.string.txt_Width));
                        editText2.setHint(getResources().getString(R.string.txt_Height));
                    }
                }
            }
        });

        // textViewMax keeps the max-digits label. From this point the txtMax field points at
        // the height preview view.
        final TextView textViewMax = txtMax;
        txtMax = txtHeight;
        // Switching units resets the fields. Pixel mode allows 4 digits and, for one image, starts
        // from the original size. Percentage mode allows 3 digits and starts both fields at 80.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioPixel:
                    keepratio = false;
                    setMaxLength(widthHeight_char_Length, editText, editText2, textViewMax);
                    if (fromUri) {
                        editText.setHint(getResources().getString(R.string.txt_Width));
                        editText2.setHint(getResources().getString(R.string.txt_Height));
                        txtWidth.setVisibility(View.GONE);
                        txtHeight.setVisibility(View.GONE);
                        editText.setText(String.valueOf((int) originalWidth));
                        editText2.setText(String.valueOf((int) originalHeight));
                    } else {
                        // Batch pixel mode with keep-ratio clears both fields, and the hint asks
                        // only for the focused side.
                        if (keepratioMaintain) {
                            if (focusHorizontal) {
                                editText.setHint(getResources().getString(R.string.txt_Width));
                                editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                editText2.setText("");
                                editText.setText("");
                                txtHint.setVisibility(View.VISIBLE);
                                txtHint.setText(getResources().getString(R.string.emptyWidth));
                            } else {
                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                editText.setHint(getResources().getString(R.string.txtwidthhint));
                                editText.setText("");
                                editText2.setText("");
                                txtHint.setVisibility(View.VISIBLE);
                                txtHint.setText(getResources().getString(R.string.emptyHeight));
                            }
                        } else {

                            // Without keep-ratio both sides are asked for, and the hint starts
                            // with the width.
                            editText.setHint(getResources().getString(R.string.txt_Width));
                            editText2.setHint(getResources().getString(R.string.txt_Height));
                            editText2.setText("");
                            editText.setText("");
                            txtHint.setVisibility(View.VISIBLE);
                            txtHint.setText(getResources().getString(R.string.emptyWidth));
                        }
                    }
                    break;
                case R.id.radioPersentage:
                    keepratio = true;
                    setMaxLength(persantage_char_Length, editText, editText2, textViewMax);
                    if (fromUri) {
                        txtWidth.setVisibility(View.VISIBLE);
                        txtHeight.setVisibility(View.VISIBLE);
                        // Back in percentage mode the preview again shows 80 percent of the
                        // original, e.g. 3200 and 2400 for 4000x3000.
                        requireWidth = (int) ((originalWidth * persantage_fixed) / 100);
                        requireHeight = (int) ((originalHeight * persantage_fixed) / 100);
                        txtWidth.setText(String.valueOf(requireWidth));
                        txtHeight.setText(String.valueOf(requireHeight));
                    }
                    editText.setHint(getResources().getString(R.string.xRatio));
                    editText2.setHint(getResources().getString(R.string.yRatio));
                    editText.setText(String.valueOf(persantage_fixed));
                    editText2.setText(String.valueOf(persantage_fixed));
                    break;
            }
        });
        // Captured before the posts below. By then txtMax and txtHeight both point to the height
        // preview, and these finals keep the listeners bound to this dialog's views.
        final TextView textViewHeight = txtHeight;
        final TextView textViewhint = txtHint;

        // The focus and text listeners are attached after two posted turns of the main thread, not
        // right here. The remaining setup in this method, including show and the window
        // attributes, runs before they exist.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText2.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Focusing the width field marks width as the side being edited.
                                // In batch mode the hints then follow the unit and the keep-ratio
                                // choice.
                                if (hasFocus) {
                                    focusHorizontal = true;
                                    focusVertical = false;
                                    if (!fromUri) {
                                        if (!keepratio && keepratioMaintain) {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                            editText2.setText("");
                                        } else if (keepratio) {
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                        }
                                    }
                                }
                            }
                        });

                        // Mirror of the width listener for the height field. In batch pixel mode
                        // with keep-ratio it clears the width field, since only one side is given.
                        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    focusHorizontal = false;
                                    focusVertical = true;
                                    if (!fromUri) {
                                        if (!keepratio && keepratioMaintain) {
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                            editText.setHint(getResources().getString(R.string.txtwidthhint));
                                            editText.setText("");
                                        } else if (keepratio) {
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            editText.setHint(getResources().getString(R.string.txt_Width));
                                            editText2.setHint(getResources().getString(R.string.txt_Height));
                                        }
                                    }
                                }
                            }
                        });
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                                // Any edit first hides the error hint, and onTextChanged may show
                                // it again.
                                textViewhint.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                                // The watcher acts only when the field is non-empty and focused.
                                // An empty focused field shows the matching empty-value hint
                                // instead.
                                if (editText.getText().toString().isEmpty() || !focusHorizontal) {
                                    if (focusHorizontal) {
                                        textViewhint.setVisibility(View.VISIBLE);
                                        if (keepratio) {
                                            textViewhint.setText(getResources().getString(R.string.emptyXratio));
                                        } else {
                                            textViewhint.setText(getResources().getString(R.string.emptyWidth));
                                        }
                                    }
                                } else {
                                    // focusVertical is cleared before the height field is written.
                                    // The height watcher then ignores that echo, so the two
                                    // watchers do not feed each other.
                                    focusVertical = false;
                                    textViewhint.setVisibility(View.GONE);
                                    if (fromUri) {
                                        int widthIs = Integer.parseInt(editText.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                // Percentage example with a 4000x3000 image: 50
                                                // gives 2000 by 1500, and the height field is set to
                                                // 50 as well.
                                                requireWidth = (int) ((originalWidth * widthIs) / 100);
                                                requireHeight = (int) ((originalHeight * widthIs) / 100);
                                                editText2.setText(String.valueOf(widthIs));
                                            } else
                                                requireWidth = (int) ((originalWidth * widthIs) / 100);
                                            // Without keep-ratio only the width is recomputed, and
                                            // the previous requireHeight stays, so the two
                                            // percentages can differ.
                                            txtWidth.setText(String.valueOf(requireWidth));
                                            textViewHeight.setText(String.valueOf(requireHeight));
                                            // 0 passes the digit limit but is rejected as a
                                            // percentage.
                                            if (widthIs <= 0) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                                            }

                                        } else {
                                            if (keepratioMaintain) {
                                                // Pixel example: width 2000 with ratio 0.75 gives
                                                // height 1500, which is written into the height
                                                // field.
                                                requireWidth = widthIs;
                                                requireHeight = (int) (widthIs * ratio);
                                                editText2.setText(String.valueOf(requireHeight));
                                            } else {
                                                requireWidth = widthIs;
                                            }
                                            // While typing, the size error shows only when both
                                            // sides are under 10 px. OK checks each side on its
                                            // own.
                                            if (requireWidth < min_width_heigth && requireHeight < min_width_heigth) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    } else {
                                        // Batch mode has no image size, so only the field texts
                                        // and hints change here.
                                        int widthIs = Integer.parseInt(editText.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain)
                                                editText2.setText(String.valueOf(widthIs));
                                            if (widthIs <= 0) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                                            }
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            if (keepratioMaintain) {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txtwidthhint));
                                                editText2.setText("");
                                            } else {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                            }
                                            // Batch pixel sizes under 10 are flagged as they are
                                            // typed.
                                            if (widthIs < min_width_heigth) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                        editText2.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                                textViewhint.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {

                                // Same rules as the width watcher, with the roles of the two
                                // fields swapped.
                                if (editText2.getText().toString().isEmpty() || !focusVertical) {
                                    if (focusVertical) {
                                        textViewhint.setVisibility(View.VISIBLE);
                                        if (keepratio) {
                                            textViewhint.setText(getResources().getString(R.string.emptyYratio));
                                        } else {
                                            textViewhint.setText(getResources().getString(R.string.emptyHeight));
                                        }
                                    }
                                } else {
                                    // focusHorizontal is cleared before the width field is
                                    // written, so the width watcher ignores the echo.
                                    focusHorizontal = false;
                                    textViewhint.setVisibility(View.GONE);
                                    if (fromUri) {
                                        int heightIs = Integer.parseInt(editText2.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain) {
                                                requireWidth = (int) ((originalWidth * heightIs) / 100);
                                                requireHeight = (int) ((originalHeight * heightIs) / 100);
                                                editText.setText(String.valueOf(heightIs));
                                            } else
                                                requireHeight = (int) ((originalHeight * heightIs) / 100);
                                            txtWidth.setText(String.valueOf(requireWidth));
                                            textViewHeight.setText(String.valueOf(requireHeight));
                                            if (heightIs <= 0) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                                            }
                                        } else {
                                            if (keepratioMaintain) {
                                                requireHeight = heightIs;
                                                // Pixel example: height 1500 with ratio 0.75 gives
                                                // width 2000.
                                                requireWidth = (int) (heightIs / ratio);
                                                editText.setText(String.valueOf(requireWidth));
                                            } else {
                                                requireHeight = heightIs;
                                            }
                                            if (requireWidth < min_width_heigth && requireHeight < min_width_heigth) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    } else {
                                        int heightIs = Integer.parseInt(editText2.getText().toString());
                                        if (keepratio) {
                                            if (keepratioMaintain)
                                                editText.setText(String.valueOf(heightIs));
                                            if (heightIs <= 0) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                                            }
                                            editText.setHint(getResources().getString(R.string.xRatio));
                                            editText2.setHint(getResources().getString(R.string.yRatio));
                                        } else {
                                            if (keepratioMaintain) {
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                                editText.setHint(getResources().getString(R.string.txtwidthhint));
                                                editText.setText("");
                                            } else {
                                                editText.setHint(getResources().getString(R.string.txt_Width));
                                                editText2.setHint(getResources().getString(R.string.txt_Height));
                                            }

                                            if (heightIs < min_width_heigth) {
                                                textViewhint.setVisibility(View.VISIBLE);
                                                textViewhint.setText(getResources().getString(R.string.error_wh));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }
                });
            }
        });

        // OK checks the fields again before acting, so a value flagged while typing still blocks
        // the start.
        button.setOnClickListener(view -> {
            if (fromUri) {
                // For one image both fields must be filled. An empty one shows its own hint, which
                // names a ratio or a size depending on the mode.
                if (editText.getText().toString().isEmpty()) {
                    textViewhint.setVisibility(View.VISIBLE);
                    if (keepratio) {
                        textViewhint.setText(getResources().getString(R.string.emptyXratio));
                    } else {
                        textViewhint.setText(getResources().getString(R.string.emptyWidth));
                    }
                } else {
                    if (editText2.getText().toString().isEmpty()) {
                        textViewhint.setVisibility(View.VISIBLE);
                        if (keepratio) {
                            textViewhint.setText(getResources().getString(R.string.emptyYratio));
                        } else {
                            textViewhint.setText(getResources().getString(R.string.emptyHeight));
                        }
                    } else {
                        if (keepratio) {
                            int tempWI = Integer.parseInt(editText.getText().toString());
                            int tempHI = Integer.parseInt(editText2.getText().toString());
                            // Percentages must be above 0. The work uses requireWidth and
                            // requireHeight computed by the watchers, not the field text.
                            if (tempWI <= 0 || tempHI <= 0) {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                            } else {
                                // Scroll state is saved so the grid comes back to the same place
                                // after the item refresh.
                                recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
                                resizeAsync = new ResizeImageAsync(position, uri, requireWidth, requireHeight);
                                resizeAsync.execute();
                                dialog.dismiss();
                            }
                        } else {
                            // In pixel mode each side must be at least 10 px.
                            if (requireWidth >= min_width_heigth && requireHeight >= min_width_heigth) {
                                recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
                                resizeAsync = new ResizeImageAsync(position, uri, requireWidth, requireHeight);
                                resizeAsync.execute();
                                dialog.dismiss();
                            } else {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.error_wh));
                            }
                        }
                    }
                }
            } else {
                if (keepratio) {
                    if (editText.getText().toString().isEmpty()) {
                        textViewhint.setVisibility(View.VISIBLE);
                        textViewhint.setText(getResources().getString(R.string.emptyXratio));
                    } else {
                        if (editText2.getText().toString().isEmpty()) {
                            textViewhint.setVisibility(View.VISIBLE);
                            textViewhint.setText(getResources().getString(R.string.emptyYratio));
                        } else {
                            int tempWI = Integer.parseInt(editText.getText().toString());
                            int tempHI = Integer.parseInt(editText2.getText().toString());
                            if (tempWI <= 0 || tempHI <= 0) {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.error_persentage));
                            } else {
                                // A batch percentage rule is sent as text such as 50 * 50 under
                                // the percentage profile.
                                String sizeIs = editText.getText().toString() + " * " + editText2.getText().toString();
                                callService("percentage", sizeIs);
                                dialog.dismiss();
                            }
                        }
                    }
                } else {
                    // With keep-ratio only the focused side is sent and the other is auto, e.g.
                    // 800 * auto or auto * 600. Without it both sides are sent, e.g. 800 * 600.
                    // Both cases use the keepWidthHeight profile.
                    if (keepratioMaintain) {
                        if (focusHorizontal) {
                            if (editText.getText().toString().isEmpty()) {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.emptyWidth));
                            } else {
                                if (Integer.parseInt(editText.getText().toString()) < min_width_heigth) {
                                    textViewhint.setVisibility(View.VISIBLE);
                                    textViewhint.setText(getResources().getString(R.string.error_wh));
                                } else {
                                    String sizeIs = editText.getText().toString() + " * auto";
                                    callService("keepWidthHeight", sizeIs);
                                    dialog.dismiss();
                                }
                            }
                        } else {
                            if (editText2.getText().toString().isEmpty()) {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.emptyHeight));
                            } else {
                                if (Integer.parseInt(editText2.getText().toString()) < min_width_heigth) {
                                    textViewhint.setVisibility(View.VISIBLE);
                                    textViewhint.setText(getResources().getString(R.string.error_wh));
                                } else {
                                    String sizeIs = "auto" + " * " + editText2.getText().toString();
                                    callService("keepWidthHeight", sizeIs);
                                    dialog.dismiss();
                                }
                            }
                        }
                    } else {
                        if (editText.getText().toString().isEmpty()) {
                            textViewhint.setVisibility(View.VISIBLE);
                            textViewhint.setText(getResources().getString(R.string.emptyWidth));
                        } else {
                            if (editText2.getText().toString().isEmpty()) {
                                textViewhint.setVisibility(View.VISIBLE);
                                textViewhint.setText(getResources().getString(R.string.emptyHeight));
                            } else {
                                int tempWI = Integer.parseInt(editText.getText().toString());
                                int tempHI = Integer.parseInt(editText2.getText().toString());
                                if (tempWI < min_width_heigth || tempHI < min_width_heigth) {
                                    textViewhint.setVisibility(View.VISIBLE);
                                    textViewhint.setText(getResources().getString(R.string.error_wh));
                                } else {
                                    String sizeIs = editText.getText().toString() + " * " + editText2.getText().toString();
                                    callService("keepWidthHeight", sizeIs);
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sets the same length limit on both fields and shows it in textViewMax. For example, 3 allows
     * percentages up to 999.
     */
    private void setMaxLength(int maxLength, EditText editText1, EditText editText2, TextView textViewMax) {
        // setFilters replaces the fields' current filters, so switching modes swaps the limit
        // instead of adding a second one.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText1.setFilters(filterArray);
        editText2.setFilters(filterArray);
        textViewMax.setText("(" + getResources().getString(R.string.txt_max) + " " + maxLength + " " + getResources().getString(R.string.txt_digits) + ")");
    }

    /**
     * Starts a batch run. It resets the progress bar to 0 of the image count (six entries give
     * 0/3) and swaps the batch and share buttons for the progress bar and exit. It then stores the
     * job with status START, the pairs, the flags, the profile and the rule text, and only then
     * starts BatchResizeService.
     */
    private void callService(String resizeProfile, String value) {
        progress_bar.setMax(mModifiedImages.size() / 2);
        progress_bar.setProgress(0);
        progressbar_txt.setText("0/" + mModifiedImages.size() / 2);
        lay_progressBar.setVisibility(View.VISIBLE);
        lay_BatchResize.setVisibility(View.GONE);
        lay_app_finish.setVisibility(View.VISIBLE);
        lay_shareAll.setVisibility(View.GONE);
        BatchProcess process = new BatchProcess();
        process.setProcessStatus(BatchProcess.ProcessStatus.START);
        process.setmUriArr(mModifiedImages);
        process.setMboolean(mbooleanList);
        process.setResizeProfile(resizeProfile);
        process.setValueResize(value);
        Gson gson = new Gson();
        editor.putString(preferenceName, gson.toJson(process));
        // commit returns after the write, so the job is stored before startService is called.
        editor.commit();
        recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        startService(new Intent(PhotoResizerActivity.this, BatchResizeService.class));
    }

    /**
     * Writes outputBitmap at quality 100 to the output path at pos and returns what compress
     * returned. It returns false on any exception or out-of-memory error, and the resize task then
     * enters the retry chain.
     */
    private boolean saveResizeImage(Bitmap outputBitmap, int pos) {

        Log.e("saveResizeImage","saveResizeImage");

        try {
            // Creates the default output folder. The file itself is at the stored path, which may
            // lie in a folder chosen in settings.
            File file = new File(getFilesDir(), "/Photo Resizer");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = mModifiedImages.get(pos);
            File fileI = new File(fileName);
            if (!fileI.exists()) {
                fileI.createNewFile();
            }
            // The extension runs from the last dot, e.g. .jpg. Anything other than exactly .png is
            // written as JPEG.
            String extension = fileName.substring(fileName.lastIndexOf("."));
            boolean stateFile;
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(fileI)) {
                if (!extension.equals(".png")) {
                    // JPEG has no alpha, so the bitmap is first drawn on a white canvas of the
                    // same size, and transparent areas come out white.
                    Bitmap btmp = Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), outputBitmap.getConfig());
                    Canvas canvas = new Canvas(btmp);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(outputBitmap, 0, 0, null);
                    stateFile = btmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // The white copy is recycled at once, while outputBitmap stays with the caller
                    // for possible retries.
                    btmp.recycle();
                } else {
                    // PNG keeps transparency, so the bitmap is saved as it is.
                    stateFile = outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                Log.e("compress", "=== " + stateFile);
                out.flush();
                out.close();
                // The media scanner is told about the file whenever the write finishes without a
                // throw, even if compress returned false.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileI)));
                return stateFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            return false;
        }
    }

    /**
     * Saves a cropped bitmap into slot pos on a background thread, behind a progress dialog that
     * cannot be cancelled. The dialog's dismiss listener runs the follow-up on the main thread. On
     * success it refreshes the item. Otherwise it shrinks bitmapIs to 80 percent and saves again,
     * up to outofmemoryCall_Num times, and then shows the Error dialog.
     */
    private void saveCropBitmap(final Bitmap outputBitmap, final int pos) {
        // A one-element array lets the worker thread hand its result to the dismiss listener,
        // since both capture it as effectively final.
        final boolean[] stateFile = {false};
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.plzwait));
        pDialog.setCancelable(false);
        pDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(getFilesDir(), "/Photo Resizer");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String fileName = mModifiedImages.get(pos);
                    File fileI = new File(fileName);
                    if (!fileI.exists()) {
                        fileI.createNewFile();
                    }
                    String extension = fileName.substring(fileName.lastIndexOf("."));
                    // PNG keeps the output lossless with alpha, and every other extension gets
                    // JPEG. Unlike saveResizeImage, there is no white background here.
                    try (FileOutputStream out = new FileOutputStream(fileI)) {
                        if (!extension.equals(".png")) {
                            stateFile[0] = outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } else {
                            stateFile[0] = outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        out.flush();
                        out.close();
                    }
                    // A finished write resets the retry counter for the next crop.
                    countSize = 0;
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileI)));
                    // The dialog stays up at least a second after a save before it is dismissed.
                    Thread.sleep(1000);
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }
                // Dismiss also runs after a failure, so the listener decides on the retry in that
                // case too.
                pDialog.dismiss();
            }
        }).start();
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ResizerConstant.freeMemory();
                // Success refreshes only the saved item and restores the scroll position taken
                // before the save.
                if (stateFile[0]) {
                    if (mModifiedImages.size() != 0) {
                        if (uriInfoListAdapter != null)
                            uriInfoListAdapter.updateItem(pos);
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                } else {
                    if (countSize < outofmemoryCall_Num) {
                        try {
                            // A retry reduces bitmapIs to 80 percent per side, counts the attempt
                            // and calls this method again. A throw here passes to
                            // callAgainResizeBitmap, which keeps counting.
                            widthhold = (widthhold * persantage_fixed) / 100;
                            heighthold = (heighthold * persantage_fixed) / 100;
                            bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                            countSize = countSize + 1;
                            saveCropBitmap(bitmapIs, positinIs);
                        } catch (Error | Exception err) {
                            callAgainResizeBitmap("Crop");
                        }
                    } else {
                        countSize = 0;
                        waitRunningDialog("Error", "");
                    }
                }
            }
        });
    }

    /**
     * Looks for a running service whose class name equals the full name of serviceClass. The
     * batch, share and settings actions use it to hold off while a batch runs.
     */
    public boolean isBatchServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Coming back from the store page closes the feedback panel, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_HELP_ACITIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
        }
    }

    /**
     * Tears down in stages, each inside its own try so one failure does not skip the rest: ads
     * first, then the receiver, then caches, lists, views and the held bitmap.
     */
    @Override
    public void onDestroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }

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
            // Unregistering from the application context matches the registration in onCreate.
            // Without it, the receiver, an inner class holding this activity, would outlive the
            // screen.
            getApplicationContext().unregisterReceiver(myBroadcast_update);
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }

        try {
            // Glide's disk cache is cleared on a worker thread, as Glide requires, and the memory
            // cache is cleared on the main thread next.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(PhotoResizerActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                }
            }).start();
            Glide.get(this).clearMemory();
            // Lists, views and the zip task are dropped so these fields no longer hold them after
            // the activity is gone.
            mSelectedImages = null;
            mModifiedImages = null;
            mbooleanList = null;

            mRecyclerView = null;
            uriInfoListAdapter = null;
            recyclerViewState = null;
            holdWHArr = null;
            progress_bar = null;
            progressbar_txt = null;
            lay_progressBar = null;
            lay_progressBar2 = null;
            lay_BatchResize = null;
            lay_shareAll = null;
            lay_app_finish = null;
            mCompressFiles = null;
            mProgressView = null;

            // The held bitmap's pixels are released now rather than waiting for the collector.
            if (bitmapIs != null) {
                bitmapIs.recycle();
                bitmapIs = null;
            }

            // A progress dialog still showing would stay attached to the window of a destroyed
            // activity.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
        ResizerConstant.freeMemory();
    }

    /**
     * Back first closes an open feedback panel. Only a later back asks to leave, and no dialog is
     * shown once the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        if (lay_helpFeedback.getVisibility() == View.VISIBLE) {
            lay_helpFeedback.startAnimation(animSlideDown);
            lay_helpFeedback.setVisibility(View.GONE);
        } else {
            if (!isFinishing()) {
                backShowDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed when the screen is finishing, so that it is not left
        // attached to a window that is going away. A mere pause keeps it: a crop save reads its
        // dismissal as the end of the save.
        if (pDialog != null && isFinishing())
            pDialog.dismiss();
    }

    /**
     * Asks whether to leave. Yes returns to MainActivity when the screen was opened from a stored
     * job, clearing activities above an existing MainActivity; otherwise it just finishes.
     */
    public void backShowDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        dialog.setCancelable(true);
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            try {
                // The preloaded native ad frame is placed into this dialog. A view can have only
                // one parent, so the try guards against an add that fails while the frame is still
                // attached elsewhere.
                if (nativeFrameLayout != null)
                    ((FrameLayout) dialog.findViewById(R.id.frameLayout)).addView(nativeFrameLayout);
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        Button btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        btn_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        btn_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backCall) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!prefs.getBoolean("isAdsDisabled", false))
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    nativeFrameLayout = new FrameLayout(PhotoResizerActivity.this);
                    new NativeAdsHelper().loadNativeAd(PhotoResizerActivity.this, nativeFrameLayout, true);
                }
            });
    }

    /**
     * Returns filename unchanged if no file exists there. Otherwise it returns the first free name
     * made by adding or raising a (n) counter before the extension: Resizer_10.jpg becomes
     * Resizer_10(1).jpg, and x(3).png moves to x(4).png. Each candidate is checked on disk, so
     * names already taken are skipped.
     */
    public String getNewName(String filename) {
        // The groups are a lazy base name, an optional counter in parentheses, and an optional
        // last extension.
        Pattern p = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
        if (!fileExists(filename))
            return filename;
        Matcher m = p.matcher(filename);
        if (!m.matches())
            return filename;
        String baseName = m.group(1);
        String counterText = m.group(2);
        String extension = m.group(3);
        // A name without an extension gets the counter at the end, e.g. notes becomes notes(1).
        extension = (extension == null) ? "" : extension;
        int fileCount = (counterText != null) ? Integer.parseInt(counterText) : 0;
        do {
            fileCount++;
            filename = baseName + "(" + fileCount + ")" + extension;
        } while (fileExists(filename));
        return filename;
    }

    private boolean fileExists(String filename) {
        return new File(filename).exists();
    }

    /**
     * One dialog layout serves several messages picked by type: wait for a running batch, Error
     * after retries run out, viewModified, BestSize, and any other type for the empty result. Only
     * BestSize makes OK do more than close the dialog.
     */
    private void waitRunningDialog(final String type, final String arg) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.running_dialog);
        dialog.setCancelable(true);
        if (type.equals("wait")) {
            ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.waitDes) + " " + getResources().getString(R.string.waitDes2));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.ok));
        } else if (type.equals("Error")) {
            ((HeaderTextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.error));
            ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.check_memory));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.ok));
        } else if (type.equals("viewModified")) {
            ((HeaderTextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.alert));
            ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.check_memory2));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.ok));
        } else if (type.equals("BestSize")) {
            ((HeaderTextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.error));
            ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.bestSize));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.bestResize));
        } else {
            ((HeaderTextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.empty_title));
            ((CustomTextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.emptyimage));
            ((Button) dialog.findViewById(R.id.btn_ok)).setText(getResources().getString(R.string.ok));
        }
        ((Button) dialog.findViewById(R.id.btn_ok)).setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("BestSize")) {
                    try {
                        // BestSize counts one more attempt, shrinks bitmapIs to 80 percent and
                        // saves it again: as a crop when arg is crop, otherwise as a resize. If
                        // scaling throws, the counter resets and the Error dialog shows.
                        widthhold = (widthhold * persantage_fixed) / 100;
                        heighthold = (heighthold * persantage_fixed) / 100;
                        bitmapIs = Bitmap.createScaledBitmap(bitmapIs, widthhold, heighthold, false);
                        countSize = countSize + 1;
                        if (arg.equals("crop")) {
                            saveCropBitmap(bitmapIs, positinIs);
                        } else {
                            resizeAsync = new ResizeImageAsync(positinIs, null, widthhold, heighthold);
                            resizeAsync.execute();
                        }
                    } catch (Error | Exception err) {
                        countSize = 0;
                        waitRunningDialog("Error", "");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Resizes and saves one image off the main thread. With a uri it decodes the file near the
     * target size, scales it to exactly widthhold by heighthold and writes it to the pair's output
     * slot. With a null uri it writes the existing bitmapIs to position, which is how the retry
     * steps reuse it. The result decides between a grid refresh and the retry chain.
     */
    private class ResizeImageAsync extends AsyncTask<String, String, Boolean> {
        int position;
        Uri uri;

        /**
         * The constructor writes the target size into the activity's widthhold/heighthold, so the
         * shrink steps of a later retry start from the size of the latest task.
         */
        public ResizeImageAsync(int posIs, Uri uriIS, int w, int h) {
            widthhold = w;
            heighthold = h;
            position = posIs;
            uri = uriIS;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the shared field, and it cannot be cancelled, so it stays
            // until onPostExecute dismisses it.
            pDialog = new ProgressDialog(PhotoResizerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.plzwait));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public Boolean doInBackground(String... strings) {
            boolean stateFile = false;
            Bitmap btmpIs;
            if (uri != null) {
                // An even grid position is the source, so the save goes to the next index; 4 and 5
                // both save to 5.
                if (position % 2 == 0) {
                    positinIs = position + 1;
                } else {
                    positinIs = position;
                }
                // The decode can give up and return null after its retries; nothing is saved then
                // and onPostExecute takes the retry path. A side rounded down to 0 is kept at 1 px.
                Bitmap resampleBitmap = setImageBitmap(uri, widthhold, heighthold);
                btmpIs = resampleBitmap == null ? null : Bitmap.createScaledBitmap(resampleBitmap, Math.max(widthhold, 1), Math.max(heighthold, 1), false);
                if (btmpIs != null) {
                    // The scaled bitmap is kept in bitmapIs so a failed save can be retried from
                    // it.
                    bitmapIs = btmpIs;
                    stateFile = saveResizeImage(bitmapIs, positinIs);
                    Log.e("doin1","====  "+stateFile);
                }
            } else {
                if (bitmapIs != null) {
                    // positinIs is set to the given slot so onPostExecute refreshes that same
                    // item.
                    positinIs = position;
                    stateFile = saveResizeImage(bitmapIs, position);
                    Log.e("doin2","====  "+stateFile);
                }
            }
            return stateFile;
        }

        @Override
        public void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            // The shared dialog is dismissed only if it is still showing.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.e("onPostExecute","====  "+saved);
            // Memory is freed before either branch, since a retry allocates a new scaled bitmap.
            ResizerConstant.freeMemory();
            if (saved) {
                if (mModifiedImages.size() != 0) {
                    if (uriInfoListAdapter != null)
                        uriInfoListAdapter.updateItem(positinIs);
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
                // A decode that had to go smaller sets checkOutOffMemory, and the alert is shown
                // once after the save.
                if (checkOutOffMemory) {
                    checkOutOffMemory = false;
                    waitRunningDialog("viewModified", "");
                }
            } else {
                callAgainResizeBitmap("Resize");
            }
        }
    }

    /**
     * Builds the pair lists from the picked uris behind a progress dialog, then sets up the grid.
     * For picks a.jpg and b.png at time T with imageType unset, the list becomes a.jpg, .../Photo
     * Resizer/Resizer_T0.jpg, b.png, .../Photo Resizer/Resizer_T1.png, with flags true, false,
     * true, false.
     */
    public class LoadingImageUriAsync extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(PhotoResizerActivity.this);
            pDialog.setMessage(getResources().getString(R.string.plzwait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public String doInBackground(String... any) {
            File f = new File(getFilesDir(), "/" + "Photo Resizer");
            // One timestamp serves the whole set, and the source index i keeps the names apart.
            String name = "Resizer_" + System.currentTimeMillis();
            for (int i = 0; i < mSelectedImages.size(); i++) {
                String fileName = mSelectedImages.get(i).getPath().toString();
                mModifiedImages.add(fileName);
                mbooleanList.add(true);
                // imageType jpg or png forces that extension. Any other value keeps the source's
                // extension from its last dot.
                String newName = name + i + (prefs.getString("imageType", "").equals("jpg") ? (".jpg") :
                        (prefs.getString("imageType", "").equals("png") ? (".png") : fileName.substring(fileName.lastIndexOf("."))));
                // getNewName adds a (n) counter if a file with that name already exists.
                mModifiedImages.add(getNewName(f.getPath() + File.separator + newName));
                mbooleanList.add(false);
            }
            return "yes";
        }

        @Override
        public void onPostExecute(String unused) {
            pDialog.dismiss();
            // An empty pick list leaves the grid without an adapter.
            if (mModifiedImages.size() != 0) {
                uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
                mRecyclerView.setAdapter(uriInfoListAdapter);
            }
        }
    }

    /**
     * Zips every existing output file, the odd indices, into files/Photo Resizer Zip and shares
     * the zip through FileProvider. It returns false when no output file exists yet or the zip
     * cannot be written.
     */
    private class CompressFiles extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public void onPreExecute() {
            try {
                // The label starts at 0 percent, and the share button gives way to the zip
                // progress.
                mProgressView.setText(getResources().getString(R.string.zipping) + "0%");
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
            lay_progressBar2.setVisibility(View.VISIBLE);
            lay_shareAll.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... any) {
            try {
                ArrayList<String> pathflie = new ArrayList<>();
                for (int i = 0; i < mModifiedImages.size(); i++) {
                    // Odd indices are outputs, and outputs that have not been written yet are left
                    // out.
                    if (i % 2 != 0) {
                        String filePath = mModifiedImages.get(i);
                        File sourceFile = new File(filePath);
                        if (sourceFile.exists()) {
                            pathflie.add(filePath);
                        }
                    }
                }
                if (pathflie.size() > 0) {
                    // getOutputZipFile also stores the path in zipfilePath, which onPostExecute
                    // shares.
                    File file = getOutputZipFile("Photo Resizer.zip");
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        if (pathflie.size() > 0) {
                            if (!zip(path, pathflie))
                                return false;
                        }
                    }
                    // A zip that could not be written has returned false above, so only a whole
                    // zip is shared.
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                CrashlyticsTracker.report(e, "Exception");
                return false;
            }
        }

        /**
         * Turns a 1-based file count into a percentage: the second of three files gives 200/3 =
         * 66. publishProgress works only from doInBackground's thread, which is where zip calls
         * this.
         */
        public void publish(int progress, ArrayList<String> pathflie) {
            publishProgress(new Integer[]{(progress * 100) / pathflie.size()});
        }

        @Override
        public void onProgressUpdate(Integer... any) {
            try {
                mProgressView.setText(getResources().getString(R.string.zipping) + Integer
                        .toString(any[0]) + "%");
                lay_progressBar2.setVisibility(View.VISIBLE);
                lay_shareAll.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsTracker.report(e, "Exception");
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // false covers both "no output files" and "the zip failed", and both show the
            // empty-result dialog.
            if (!result) {
                lay_progressBar2.setVisibility(View.GONE);
                lay_shareAll.setVisibility(View.VISIBLE);
                waitRunningDialog("empty", "");
                return;
            }
            mProgressView.setText(getResources().getString(R.string.zipping) + "100%");
            lay_progressBar2.setVisibility(View.GONE);
            lay_shareAll.setVisibility(View.VISIBLE);
            // zipfilePath stays empty until a zip path has been made in this activity, so there is
            // nothing to share without it.
            if (!zipfilePath.equals("")) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                File file = new File(zipfilePath);
                shareIntent.setType("application/zip");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String shareBody = getResources().getString(R.string.sharetext) + " "
                        + getResources().getString(R.string.app_name) + ". "
                        + getResources().getString(R.string.sharetext1) + "\n\n";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "https://play" +
                        ".google.com/store/apps/details?id=" + getPackageName());
                // The content uri uses the authority of this package plus .provider, so the file
                // is shared without exposing its path.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext()
                        .getPackageName() + ".provider", file);
                // Read permission is granted to every app that can take the share intent. Only
                // then can the one the user picks open the content uri.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, (getResources()
                        .getString(R.string.share_via).toString())));
            }
        }
    }

    /**
     * True when an active network reports that it is connected. onCreate uses it to skip the
     * banner when offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Forwards zip progress to the task held in mCompressFiles, so zip must run inside that task's
     * doInBackground.
     */
    public void setCompressProgress(int value, ArrayList<String> pathflie) {
        mCompressFiles.publish(value, pathflie);
    }

    /**
     * Writes each path as a flat zip entry named by its last path part. Files with the same name
     * would give duplicate entries. Progress is sent before each file is read. It returns false
     * when the zip could not be written.
     */
    public boolean zip(String newPath, ArrayList<String> pathflie) {
        // try-with-resources closes the archive and each input even when a write fails, and the
        // explicit close finishes the archive on the normal path.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(newPath)))) {
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < pathflie.size(); i++) {
                setCompressProgress(i + 1, pathflie);
                try (FileInputStream fi = new FileInputStream(pathflie.get(i));
                     BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    ZipEntry entry = new ZipEntry(pathflie.get(i).substring(pathflie.get(i)
                            .lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    // Copies in BUFFER-sized chunks, and read returns -1 at end of file.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            // A failure leaves a partial zip at newPath and returns false, which stops the share.
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
            return false;
        }
        return true;
    }

    /**
     * Path of the last zip built. It is empty until getOutputZipFile runs.
     */
    String zipfilePath = "";

    /**
     * Returns files/Photo Resizer Zip/<name> and creates the folder if needed. The caller always
     * passes the same name, so each share rewrites the previous zip.
     */
    public File getOutputZipFile(String zipFileName) {
        File mediaStorageDir = new File(getFilesDir(), "/Photo Resizer Zip");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        zipfilePath = mediaStorageDir.getPath() + File.separator + zipFileName;
        Log.e("path is", "" + zipfilePath);
        return new File(zipfilePath);
    }

    /**
     * Decodes uriIS through ImageUtils at a width taken from the longer side of the target, e.g.
     * 2000, 1800, 1600 for a 2000x1500 target. It returns the first bitmap that decodes, or null
     * once the factor drops to 0.1. Only an IOException leads to another try; other throws leave
     * this method.
     */
    private Bitmap setImageBitmap(Uri uriIS, float width, float heigh) {
        float per = 1.0f;
        float start;
        if (width > heigh) {
            start = width;
        } else {
            start = heigh;
        }

        // retry at 10% smaller sizes until the image can be decoded
        while (per > 0.1f) {
            int setWidth = (int) (start * per);
            try {
                return ImageUtils.getResampleImageBitmap(uriIS, PhotoResizerActivity.this, setWidth);
            } catch (IOException e) {
                try {
                    e.printStackTrace();
                    // Marks that the result may be smaller than asked, which onPostExecute turns
                    // into the viewModified alert.
                    checkOutOffMemory = true;
                    per = per - 0.1f;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Lets the user pick the output format and folder. The current folder shows as its last path
     * part. The radio button matching imageType is checked, with original as the choice for any
     * other value. Each pick is saved, applied to the output names, and closes the dialog.
     */
    private void showSettingDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_dialog);
        dialog.setCancelable(true);

        RadioButton radioButton1 = dialog.findViewById(R.id.radioButton1);
        RadioButton radioButton2 = dialog.findViewById(R.id.radioButton2);
        RadioButton radioButton3 = dialog.findViewById(R.id.radioButton3);
        CustomTextView txtPath = dialog.findViewById(R.id.txtPath);

        radioButton1.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        radioButton2.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        radioButton3.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));

        String folderPath = prefs.getString("folderPath", "");
        txtPath.setText(folderPath.substring(folderPath.lastIndexOf("/") + 1));
        if (prefs.getString("imageType", "").equals("jpg")) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(true);
            radioButton3.setChecked(false);
        } else if (prefs.getString("imageType", "").equals("png")) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton3.setChecked(true);
        } else {
            radioButton1.setChecked(true);
            radioButton2.setChecked(false);
            radioButton3.setChecked(false);
        }

        radioButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as orignail. changeImageType treats any value other than jpg or png as
                // keeping the original extension.
                editor.putString("imageType", "orignail");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });

        radioButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("imageType", "jpg");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });

        radioButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("imageType", "png");
                editor.commit();
                changeImageType();
                dialog.dismiss();
            }
        });

        // The folder button opens the naming dialog and closes this one.
        dialog.findViewById(R.id.btn_createFolder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolderNameDialog();
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Rewrites the extension of every output entry to match imageType and rebuilds the grid
     * adapter; files already on disk keep their names. With jpg, Resizer_T1.png becomes
     * Resizer_T1.jpg.
     */
    private void changeImageType() {
        for (int i = 0; i < mModifiedImages.size(); i++) {
            if (i % 2 != 0) {
                String fileName = mModifiedImages.get(i);
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (prefs.getString("imageType", "").equals("jpg")) {
                    fileName = fileName.replace(extension, ".jpg");
                } else if (prefs.getString("imageType", "").equals("png")) {
                    fileName = fileName.replace(extension, ".png");
                } else {
                    // With the original setting, the extension comes from the paired source one
                    // index earlier.
                    String sourceName = mModifiedImages.get(i - 1);
                    extension = sourceName.substring(sourceName.lastIndexOf("."));
                    fileName = fileName.replace(fileName.substring(fileName.lastIndexOf(".")), extension);
                }
                mModifiedImages.set(i, fileName);
            }
        }
        if (mModifiedImages.size() != 0) {
            uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
            uriInfoListAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(uriInfoListAdapter);
        }
    }

    /**
     * Asks for a folder name, creates the folder under the app's files directory, and moves every
     * output entry into it under a fresh timestamp name, keeping each extension. An empty name
     * shows the layout's error text, and a name over 100 characters shows the folder-name error.
     */
    private void createFolderNameDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.createfolder_dialog);
        dialog.setCancelable(true);
        // This local editText hides the activity field of the same name, so the resize dialog's
        // field is left alone.
        final EditText editText = dialog.findViewById(R.id.editfolderName);
        editText.setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                CustomTextView txtError = dialog.findViewById(R.id.txtError);
                txtError.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        ((Button) dialog.findViewById(R.id.btn_cancel)).setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.btn_confirm)).setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    CustomTextView txtError = dialog.findViewById(R.id.txtError);
                    txtError.setVisibility(View.VISIBLE);
                } else {
                    if (editText.getText().toString().length() > 100) {
                        CustomTextView txtError = dialog.findViewById(R.id.txtError);
                        txtError.setText(getResources().getString(R.string.error_foldername));
                        txtError.setVisibility(View.VISIBLE);
                    } else {
                        File f = getFilesDir();
                        f = new File(f, "/" + editText.getText().toString());
                        // The name is used as given under getFilesDir, and a folder that already
                        // exists is reused.
                        if (!f.exists() && !f.mkdirs()) {
                            Log.d("", "Can't create directory to save image.");
                            Toast.makeText(PhotoResizerActivity.this, getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                        } else {
                            String name = "Resizer_" + System.currentTimeMillis();
                            for (int i = 0; i < mModifiedImages.size(); i++) {
                                if (i % 2 != 0) {
                                    String fileName = mModifiedImages.get(i);
                                    // Here i is the list index, so the names run Resizer_T1,
                                    // Resizer_T3, Resizer_T5 for the three outputs, each passed
                                    // through getNewName.
                                    String newName = name + i + fileName.substring(fileName.lastIndexOf("."));
                                    mModifiedImages.set(i, getNewName(f.getPath() + File.separator + newName));
                                }
                            }
                            // The full path is stored, and the settings dialog shows only its last
                            // part.
                            editor.putString("folderPath", f.getPath().toString());
                            editor.commit();
                            if (mModifiedImages.size() != 0) {
                                uriInfoListAdapter = new RecyclerPhotoAdapter(PhotoResizerActivity.this, mModifiedImages, mInterstitialAdsHelper);
                                uriInfoListAdapter.setHasStableIds(true);
                                mRecyclerView.setAdapter(uriInfoListAdapter);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows the email layout in a dialog whose OK button only closes it.
     */
    private void sendEmail() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email);
        dialog.setCancelable(true);
        ((Button) dialog.findViewById(R.id.btn_ok)).setTypeface(ResizerConstant.typeface(PhotoResizerActivity.this));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams LayoutParameters = ImageUtils.getWindowLayoutparams(dialog);
        dialog.getWindow().setAttributes(LayoutParameters);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Colours the label with the given id green and the other two black.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id)
                TextArr[i].setTextColor(ContextCompat.getColor(PhotoResizerActivity.this, R.color.green1));
            else
                TextArr[i].setTextColor(ContextCompat.getColor(PhotoResizerActivity.this, R.color.black1));
        }
    }

    /**
     * Shows only the layout with the given id and hides the other two.
     */
    public void setLayoutSelected(int id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == id)
                LayArr[i].setVisibility(View.VISIBLE);
            else
                LayArr[i].setVisibility(View.GONE);
        }
    }
}
