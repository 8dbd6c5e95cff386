/*
 * Shows the images passed in through the intent in a swipeable pager, with a pair of labels per
 * page comparing the original with the result, and offers share and zip actions on them. onCreate
 * reads the 'arrayListUri' and 'original' extras and wires the buttons. doTask then builds
 * compressedImages on a background thread and posts back to the main thread to attach the adapter
 * and the page listener. pos follows the selected page so that sharing acts on the visible image.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.adepter.ImageCompressorAdapter;
import com.example.photoresizer.view.ImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ViewActivity extends AppCompatActivity {
    /**
     * Size in bytes of both the copy buffer and the input buffering used when zipping.
     */
    private static final int BUFFER = 80000;
    SharedPreferences prefs;
    ViewPager viewPager;
    TextView compress;
    TextView orignals;
    ImageView left;
    ImageView right;
    /**
     * Replaced in onCreate by the intent's list. doTask skips building entries when this is null.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    ImageCompressorAdapter compressorAdapter;
    ImageCompressorAdapter ogAdapter;
    File actualImageFile;
    /**
     * Labels for the originals, read from the intent. They are indexed by the same page position
     * as compressedImages, so both lists need the same order and length.
     */
    ArrayList<String> original = new ArrayList<String>();
    /**
     * Each entry is a three-item list: the file path, the marker 'og', and a label that is either
     * dimensions or a size in kb. ImageCompressorAdapter reads index 0, and the compress label
     * reads index 2.
     */
    ArrayList<ArrayList<String>> compressedImages = new ArrayList<ArrayList<String>>();
    /**
     * Page index last reported by onPageSelected. It starts at 0, so sharing before any swipe uses
     * the first image.
     */
    int pos = 0;
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        try {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mSelectedImages = getIntent().getParcelableArrayListExtra("arrayListUri");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        compress = findViewById(R.id.compress);
        orignals = findViewById(R.id.original);
        left = findViewById(R.id.left_nav);
        right = findViewById(R.id.right_nav);
        findViewById(R.id.icon_toolbar).setOnClickListener(view -> {
            super.onBackPressed();
        });
        // Starts MainActivity without finishing this activity, so this screen stays on the back
        // stack.
        findViewById(R.id.home).setOnClickListener(view -> {
            startActivity(new Intent(this,MainActivity.class));
        });
        findViewById(R.id.zip).setOnClickListener(view -> {
            zipFunc();
        });
        viewPager = findViewById(R.id.viewPager);
        original = getIntent().getStringArrayListExtra("original");
        doTask();
        findViewById(R.id.share).setOnClickListener(view -> {
            shareImage();
        });
    }

    /**
     * Shares the image at pos through a chooser. The file at the URI's path is wrapped in a
     * FileProvider content URI under the '<package>.provider' authority, and each activity that
     * resolves the send intent is granted read access to it. The text combines string resources
     * with a store link built from the package name. Any exception, such as getUriForFile
     * rejecting a path the provider does not cover, is caught, reported and printed.
     */
    private void shareImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File f = new File(String.valueOf(mSelectedImages.get(pos).getPath()));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareTExt = getResources().getString(R.string.sharetext)+" "+getResources().getString(R.string.app_name)+". "+getResources().getString(R.string.sharetext1)+"\n\n";
            String app_url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, shareTExt + app_url);
            Uri bmpUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", f);
            // Grant permission to all apps that can receive this intent
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, bmpUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
            e.printStackTrace();
        }
    }

    /**
     * Builds compressedImages on a single-thread executor, then posts the UI setup to the main
     * looper so views are touched only on the main thread.
     */
    private void doTask() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            
                if (mSelectedImages != null) {
                    for (int i = 0; i < mSelectedImages.size(); i++) {
                        // The URI's path is used as a plain file path, both for the File whose
                        // length gives the size and for the dimensions read by ImageUtils.
                        String filePath = mSelectedImages.get(i).getPath();
                        actualImageFile = new File(filePath);
                        BitmapFactory.Options options = ImageUtils.getBitmapDims(Uri.parse(filePath), ViewActivity.this);
                        // Width and height are read crosswise, so dimensions is height*width, e.g.
                        // 1920*1080, like the "original" labels that Resize sends.
                        float actualHeight = options.outWidth;
                        float actualWidth = options.outHeight;
                        int newWidthIndex = Math.round(actualWidth);
                        int newHeightIndex = Math.round(actualHeight);
                        String dimensions = newWidthIndex + "*" + newHeightIndex;
                        // Size in units of 1000 bytes, truncated by integer division; for example,
                        // 254,999 bytes gives 254, shown as '254kb'.
                        long filesize = actualImageFile.length() / 1000;
                        ArrayList<String> items = new ArrayList<>();
                        items.add(filePath);
                        items.add("og");
                        // Throws if the intent has no "who" extra.
                        if (getIntent().getStringExtra("who").contains("res")) {
                            items.add(dimensions);
                            // This code runs on the executor thread, so the title changes are
                            // posted to the main thread through runOnUiThread.
                            runOnUiThread(() -> {
                                ((TextView) findViewById(R.id.who)).setText("Resized");
                                ((TextView)findViewById(R.id.header)).setText("Image Resize");
                            });
                        } else {
                            // Compress results label each page with the file size instead of the
                            // dimensions.
                            items.add(filesize+"kb");
                        }
                        // Entries are appended in selection order, so entry i matches
                        // mSelectedImages index i and pager position i.
                        compressedImages.add(items);
                    }
                }
            handler.post(() -> {
                // The loader is hidden and the pager shown only when every selected image produced
                // an entry; otherwise the screen stays on the loader.
                if (mSelectedImages.size() == compressedImages.size()) {
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    findViewById(R.id.uiHelper).setVisibility(View.VISIBLE);
                    compressorAdapter = new ImageCompressorAdapter(this, compressedImages);
                    viewPager.setAdapter(compressorAdapter);
                    // Labels for the first page are set here, because the listener below only
                    // updates them on later page changes.
                    compress.setText(compressedImages.get(0).get(2));
                    orignals.setText(original.get(0));

                    // Moves one page back. At page 0 it selects page 0 again, so this button never
                    // goes below the first page.
                    left.setOnClickListener(view -> {
                        int position = viewPager.getCurrentItem();
                        if (position > 0) {
                            position -= 1;
                            viewPager.setCurrentItem(position);
                        } else if (position == 0) {
                            viewPager.setCurrentItem(position);
                        }
                    });
                    right.setOnClickListener(view -> {
                        int position = viewPager.getCurrentItem();
                        position += 1;
                        viewPager.setCurrentItem(position);
                    });
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        // This method will be invoked when a new page becomes selected.
                        @Override
                        public void onPageSelected(int position) {
                            // Keeps both labels and pos in step with the visible page; shareImage
                            // reads pos.
                            compress.setText(compressedImages.get(position).get(2));
                            orignals.setText(original.get(position));
                            pos = position;
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
            });
        });
        // shutdown lets the task already queued run to completion and then releases the thread.
        executor.shutdown();
    }


    /**
     * Makes sure a 'Photo Resizer' directory exists under app-private storage and names the
     * archive after the current time in milliseconds, so each call writes a new file. If the zip
     * succeeds, it opens ZipActivity with the archive's path.
     */
    public void zipFunc(){
        String[] uriStrings = new String[mSelectedImages.size()];
        for(int z = 0; z < mSelectedImages.size(); z++)
        {
            uriStrings[z] = mSelectedImages.get(z).toString();
        }
        // mkdir creates only this one level, which is enough because getFilesDir returns an
        // existing directory.
        File direct = new File(getFilesDir(),"/Photo Resizer");
        if(!direct.exists()) {
            direct.mkdir();
        }
        String zipFile = System.currentTimeMillis()+".zip";
        File destZip = new File(direct,zipFile);
        // Runs on the main thread and finishes before ZipActivity opens, so the file is complete
        // when it is opened; a failed zip opens nothing.
        if (!zip(destZip.getAbsolutePath())) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this,ZipActivity.class);
        intent.putExtra("file",destZip.getPath());
        startActivity(intent);
    }
    /**
     * Writes every selected image as one entry named after the last segment of its path; two
     * images with the same file name clash as duplicate entries. Returns false when the archive
     * could not be written whole.
     */
    public boolean zip(String _zipFile) {
        // try-with-resources closes each image's input and the zip stream even when a read fails,
        // and any exception becomes a false return.
        try (FileOutputStream dest = new FileOutputStream(_zipFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            byte data[] = new byte[BUFFER];
            for(int i = 0; i < mSelectedImages.size(); i++) {
                try (FileInputStream fi = new FileInputStream(mSelectedImages.get(i).getPath());
                     BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    // The entry name is the text after the last '/' in the path; for example,
                    // '/storage/x/IMG_1.jpg' gives 'IMG_1.jpg'. A path with no '/' keeps its whole
                    // text, because lastIndexOf returns -1 and the substring starts at 0.
                    ZipEntry entry = new ZipEntry(mSelectedImages.get(i).getPath().substring(mSelectedImages.get(i).getPath().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    // Copies in chunks of at most BUFFER bytes until read returns -1 at end of
                    // file.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
            // The explicit close writes the zip's central directory inside the try, so a failure
            // there still reaches the catch and returns false.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
