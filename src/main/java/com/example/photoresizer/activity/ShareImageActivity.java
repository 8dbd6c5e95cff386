/*
 * Shows one image, given as the launch intent's data, in a zoomable view, and lets the user share
 * it, rate the app or leave feedback. onCreate calls initUI to load the image, then sets up the
 * banner and an interstitial helper unless the "isAdsDisabled" preference is true. Sharing goes
 * through performShareButtonClick, which shows an interstitial first only when ads are enabled and
 * a network is up; shareImage then builds a FileProvider content URI and opens a chooser. The
 * three rating faces switch highlight and panel through setTextSelected and setLayoutSelected.
 * Once written, the "feedBack" preference hides the feedback panel on later launches.
 */
package com.example.photoresizer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;
import com.example.photoresizer.ads.GoogleInter;
import com.example.photoresizer.constant.ResizerConstant;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.example.photoresizer.view.CustomTextView;
import com.example.photoresizer.view.ExifUtils;
import com.example.photoresizer.view.ImageUtils;

import java.io.File;
import java.util.List;

public class ShareImageActivity extends Activity implements View.OnClickListener {

    RelativeLayout bannerAdContainer;
    TextView txt_loading;
    /**
     * Both hold the default shared preferences: remove_ad_pref is read for the ad setting, and
     * prefs with editor hold the "feedBack" flag.
     */
    SharedPreferences prefs, remove_ad_pref;
    SharedPreferences.Editor editor;
    /**
     * Request code for the store page opened from the excellent tab; onActivityResult matches on
     * it to hide the feedback panel.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;

    /**
     * In all three arrays, index 0, 1 and 2 hold the bad, good and excellent entries, matching the
     * drawable order set in onClick.
     */
    View[] ImageArr = new View[3];
    RelativeLayout LayArr[] = new RelativeLayout[3];
    TextView TextArr[] = new TextView[3];
    LinearLayout lay_helpFeedback, lay_instructions;

    /**
     * Stays null when ads are disabled; performShareButtonClick checks the same preference before
     * touching it.
     */
    InterstitialAdsHelper mInterstitialAdsHelper = null;

    private Uri phototUri = null;
    private SubsamplingScaleImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        txt_loading = findViewById(R.id.txt_loading);

        // initUI may call finish(), but finish only schedules the close, so the rest of onCreate
        // still runs on the views.
        initUI();

        boolean isAdsDisabled = remove_ad_pref.getBoolean("isAdsDisabled", false);

        if (isAdsDisabled) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {
            if (!isNetworkAvailable()) {
                bannerAdContainer.setVisibility(View.GONE);
            } else {

                // The banner needs a network, but the interstitial helper below is still created
                // offline. Its use at share time is gated again by isNetworkAvailable.
                GoogleInter.getInstance().Banner(findViewById(R.id.bannerAdContainer), this);
            }
            mInterstitialAdsHelper = new InterstitialAdsHelper(this);
            mInterstitialAdsHelper.loadInterstitialAd();
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "segoeui.ttf");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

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

        TextArr[0] = (CustomTextView) findViewById(R.id.txt_b);
        TextArr[1] = (CustomTextView) findViewById(R.id.txt_g);
        TextArr[2] = (CustomTextView) findViewById(R.id.txt_e);

        LayArr[0] = findViewById(R.id.lay_UseBad);
        LayArr[1] = findViewById(R.id.lay_UseGood);
        LayArr[2] = findViewById(R.id.lay_UseExcellent);

        lay_helpFeedback = findViewById(R.id.lay_helpFeedback);
        lay_instructions = findViewById(R.id.lay_instructions);

        // A stored true means feedback was already given, so the more-apps area takes the feedback
        // panel's place.
        if (prefs.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);
        }
    }

    public void initUI() {
        imageView = findViewById(R.id.image);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        // With no data there is nothing to display, so an error toast is shown and the activity
        // closes.
        if (getIntent().getData() != null) {
            phototUri = getIntent().getData();
            try {
                // Rotation comes from the EXIF data of the file path. An OutOfMemoryError here or
                // in setImage is reported and the image is left blank, while the activity stays
                // open. A file URI's path is the file; the adapters' plain paths are used whole.
                imageView.setOrientation(ExifUtils.getExifRotation(phototUri.getPath().toString()));
                Uri uri = Uri.fromFile(new File("file".equals(phototUri.getScheme()) ? phototUri.getPath() : phototUri.toString()));
                imageView.setImage(ImageSource.uri(uri));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                CrashlyticsTracker.report(error, "Exception");
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void performShareButtonClick() {
        boolean isAdsDisabled = remove_ad_pref.getBoolean("isAdsDisabled", false);
        if (!isAdsDisabled && isNetworkAvailable()) {
            // shareImage runs inside the callback, so the chooser opens only when the helper calls
            // performAction.
            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    shareImage();
                }
            });
        } else {
            shareImage();
        }
    }

    private void shareImage() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The file comes from the URI's path component, and its scheme is not checked here.
            File imageFileToShare = new File(phototUri.getPath());
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

            String shareBody = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
            // The store link for this package is appended to the share text after a blank line.
            String shareBody1 = "https://play.google.com/store/apps/details?id=" + getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + shareBody1);
            // getUriForFile throws IllegalArgumentException when no provider has this authority or
            // the file lies outside its configured paths. The catch below reports that, and no
            // chooser appears.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFileToShare);
            // Read access to the content URI is granted to every app that can handle the
            // send intent, since the chooser decides the target later.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, closing the
                // activities above it and delivering the intent to that instance instead of
                // creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_share:
                performShareButtonClick();
                break;

            case R.id.btn_more:
                String developerName = getResources().getString(R.string.dev_name);
                // The dev_name string serves as the developer id in the store listing URL.
                String appStoreURL = "https://play.google.com/store/apps/developer?id=" + developerName;
                Intent my_apps = new Intent(Intent.ACTION_VIEW);
                my_apps.setData(Uri.parse(appStoreURL));
                startActivity(my_apps);
                break;

            // The face and its hidden twin act the same: the instructions are hidden, only the
            // first face gets its highlighted drawable, and the matching text and panel are picked
            // by id.
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;

            case R.id.lay_good:
            case R.id.lay_good_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;

            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;

            // commit writes synchronously, so the flag is saved before the dialog opens. The
            // feedback panel stays on screen until a later onCreate reads the flag.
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

            case R.id.lay_TabExcelent:
                editor.putBoolean("feedBack", true);
                editor.commit();
                String appStoreURL1 = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent my_appsData = new Intent(Intent.ACTION_VIEW);
                my_appsData.setData(Uri.parse(appStoreURL1));
                // Started for a result so that onActivityResult runs when the user comes back from
                // the store page.
                startActivityForResult(my_appsData, OPEN_HELP_ACITIVITY);
                break;
        }
    }

    private void sendEmail() {
        // A cancelable dialog with the email layout; besides back or an outside tap, only the OK
        // button closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email);
        dialog.setCancelable(true);
        ((Button) dialog.findViewById(R.id.btn_ok)).setTypeface(ResizerConstant.typeface(this));
        ((Button) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // The animation is set on the window attributes before show(), and the layout params from
        // ImageUtils are applied after it.
        window.getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        window.setAttributes(ImageUtils.getWindowLayoutparams(dialog));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Colors green the one text whose id matches and the others black; an id matching none leaves
     * all three black.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    /**
     * For example, setLayoutSelected(R.id.lay_UseGood) shows LayArr[1] and hides LayArr[0] and
     * LayArr[2].
     */
    public void setLayoutSelected(int id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == id) {
                LayArr[i].setVisibility(View.VISIBLE);
            } else {
                LayArr[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the store page swaps the feedback panel
        // for the more-apps area.
        if (requestCode == OPEN_HELP_ACITIVITY) {
            lay_helpFeedback.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        try {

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

            // Glide requires clearDiskCache off the main thread, while clearMemory below runs on
            // the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Glide.get(ShareImageActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                }
            }).start();

            Glide.get(this).clearMemory();


            // References are dropped after the caches are cleared; the two gc calls only request a
            // collection.
            phototUri = null;
            imageView = null;
            System.gc();
            Runtime.getRuntime().gc();

        } catch (OutOfMemoryError error) {

            error.printStackTrace();
            CrashlyticsTracker.report(error, "Exception");
        } catch (Exception e) {

            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }


    }


}
