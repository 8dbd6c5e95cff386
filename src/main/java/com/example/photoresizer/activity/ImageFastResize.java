/*
 * Shows the images handed in by the launching intent in a pager, labels each with its original
 * size text and its pixel dimensions, and lets the user share the current image or pack all of
 * them into a zip. onCreate reads the URI list and the matching size strings from the intent,
 * wires the buttons, then calls doTask. doTask measures every image on a background thread and
 * posts the pager setup back to the main thread. The per-image rows it builds in compressedImages
 * feed the adapter, the page labels and the share action, and the page listener keeps pos in step
 * with the visible page so shareImage sends the right file. zipFunc and zip read mSelectedImages
 * directly and write the archive on the calling thread.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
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

public class ImageFastResize extends AppCompatActivity {

    /**
     * Image URIs from the intent extra "arrayListUri"; their getPath() values are used as plain
     * file paths when measuring, sharing and zipping.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * Size labels from the "list" extra, matched to mSelectedImages by index; doTask reads one per
     * image, so this list must hold at least as many entries.
     */
    ArrayList<String> originalSizes = new ArrayList<>();
    ArrayList<String> images;
    SharedPref sharedPref;
    ImageCompressorAdapter originalAdapter;
    ImageCompressorAdapter compressorAdapter;
    Uri uri;

    /**
     * Index of the page on screen, written by the page listener and read by shareImage; it starts
     * at 0, matching the first page shown.
     */
    int pos = 0;
    TextView original, compress;
    ViewPager viewPager;
    SharedPreferences prefs;
    ImageView left,right;
    ProgressBar progressBar;
    File actualImageFile;
    float widthhold, heighthold;
    String resolution;
    String originalText;
    /**
     * One row per image in input order: index 0 is the file path, 1 the original size text and 2
     * the resolution string; filled off the UI thread by doTask.
     */
    ArrayList <ArrayList<String>> compressedImages = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fast_resize);

        // getSupportActionBar can return null, which requireNonNull turns into a
        // NullPointerException; catching it lets the screen open without an action bar.
        try {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ImageView gif_view = findViewById(R.id.gif);

        Glide.with(this)
                .load(R.drawable.animation)
                .into(gif_view);

        // Both lists are replaced by the intent extras, and either becomes null if its extra is
        // absent; doTask guards only mSelectedImages.
        mSelectedImages  = getIntent().getParcelableArrayListExtra("arrayListUri");
        originalSizes = getIntent().getStringArrayListExtra("list");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        original = findViewById(R.id.original);
        compress = findViewById(R.id.compress);
        left = findViewById(R.id.left_nav);
        right = findViewById(R.id.right_nav);

        findViewById(R.id.icon_toolbar).setOnClickListener(v -> {
            Intent intent1 = new Intent(ImageFastResize.this, MainActivity.class);
            startActivity(intent1);
        });

        viewPager = findViewById(R.id.viewPager);

        findViewById(R.id.zip).setOnClickListener(view -> zipFunc());

        // Runs after every view field is looked up, because the callback doTask posts to the main
        // thread uses original, compress, left, right and viewPager.
        doTask();

        findViewById(R.id.share).setOnClickListener(v -> shareImage());
    }

    /**
     * Sends the file of the page at pos through a chooser, with a store link built from this
     * package name as the text. The file is wrapped in a FileProvider content URI under the
     * authority package name plus ".provider". Read access is granted to every activity that can
     * answer the send intent, since whichever app is picked must open that URI. Any failure, such
     * as pos past the end of an empty list, is reported and no chooser opens.
     */
    private void shareImage() {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            File file= new File(compressedImages.get(pos).get(0));

            i.setType("image/*");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String sAux = getResources().getString(R.string.sharetext)+" "+getResources().getString(R.string.app_name)+". "+getResources().getString(R.string.sharetext1)+"\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id="+getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            Uri uri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext()
                            .getPackageName() + ".provider",
                    file);
            List<ResolveInfo> resolvedInfoActivities = getPackageManager().queryIntentActivities(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedInfo : resolvedInfoActivities) {
                grantUriPermission(resolvedInfo.activityInfo.packageName, uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(i, getResources().getString(R.string.share_via)));

        } catch(Exception e) {
            CrashlyticsTracker.report(e, "Exception");
            e.printStackTrace();
        }
    }

    private void doTask() {
        // A fresh single-thread executor is made per call and shut down after its one task; the
        // loop below runs off the UI thread and writes the shared fields actualImageFile,
        // resolution and originalText as it goes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executorService.execute(() -> {
            //Background work here
            if (mSelectedImages != null) {
                for (int i=0;i<mSelectedImages.size();i++){

                    String filePath = mSelectedImages.get(i).getPath();
                    actualImageFile = new File(filePath);

                    // Only outWidth and outHeight of the returned options are used.
                    BitmapFactory.Options options = ImageUtils.getBitmapDims(Uri.parse(filePath), ImageFastResize.this);
                    float width = options.outWidth;
                    float height = options.outHeight;
                    System.out.println(width+"  "+height);

                    // Height comes first, so a photo 4000 wide and 3000 high gives "3000*4000";
                    // the float dimensions are cut to int.
                    resolution = (int) height+"*"+(int) width;
                    originalText = originalSizes.get(i);

                    ArrayList<String> arr = new ArrayList<>();
                    arr.add(filePath);
                    arr.add(originalText);
                    arr.add(resolution);
                    compressedImages.add(arr);

                    System.out.println(originalText);
                    System.out.println(resolution);
                }

            }

            handler.post(() -> {
                //background worker friendly UI updates
                if (mSelectedImages != null && mSelectedImages.size() == compressedImages.size()) {
                    findViewById(R.id.loader).setVisibility(View.GONE);
                    findViewById(R.id.uiHelper).setVisibility(View.VISIBLE);

                    compressorAdapter = new ImageCompressorAdapter(this, compressedImages);
                    viewPager.setAdapter(compressorAdapter);

                    // The page listener is added after the adapter, so it is never told about page
                    // 0; that page's labels are set here by hand.
                    original.setText(compressedImages.get(0).get(1));
                    compress.setText(compressedImages.get(0).get(2));

                    //click on nav bar to view other images
                    left.setOnClickListener(view -> {
                        int current=viewPager.getCurrentItem();
                        // Steps back one page and stops at the first; at 0 it just reselects page
                        // 0.
                        if (current>0){
                            current--;
                            viewPager.setCurrentItem(current);
                        }
                        else if(current==0){
                            viewPager.setCurrentItem(current);
                        }
                    });

                    // Moves one page forward with no bound check here; the index passed is the
                    // current page plus one.
                    right.setOnClickListener(view -> {
                        int current=viewPager.getCurrentItem();
                            current++;
                            viewPager.setCurrentItem(current);

                    });

                    //keep the labels in sync with the selected page
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        // Both labels and pos follow the newly selected row, and pos is the index
                        // shareImage reads.
                        @Override
                        public void onPageSelected(int position) {

                            compress.setText(compressedImages.get(position).get(2));
                            original.setText(compressedImages.get(position).get(1));
                            pos = position;

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });


                }
            });
        });
        // shutdown lets the already queued task run to the end and only stops the executor from
        // taking new ones, so the loop is not cut short.
        executorService.shutdown();
    }


    @Override
    public void onBackPressed() {
        // Starts MainActivity before the default back handling finishes this screen.
        Intent intent = new Intent(ImageFastResize.this,MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Size in bytes of the copy buffer and of each input's BufferedInputStream.
     */
    private static final int BUFFER = 80000;

    /**
     * Creates the "Photo Resizer" folder in app-private storage if needed and names the archive
     * after the current time in milliseconds, so each call gets a new name. On success the archive
     * path goes to ZipActivity under the extra "file"; on failure an error toast is shown instead.
     */
    public void zipFunc()
    {
        String[] stri = new String[mSelectedImages.size()];
        for(int i=0;i<mSelectedImages.size();i++){
            stri[i]=mSelectedImages.get(i).toString();
        }
        File dir = new File(this.getFilesDir(), "/Photo Resizer");
        if (!dir.exists())
            dir.mkdir();
        String zipName = System.currentTimeMillis()+".zip";
        File zipFile = new File(dir,zipName);
        // The zip is written on the UI thread and ZipActivity is started only if zip() succeeded.
        if (!zip(zipFile.getAbsolutePath())) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ZipActivity.class);
        intent.putExtra("file",zipFile.getPath());
        startActivity(intent);

    }

    /**
     * Writes one entry per selected image in list order, copying the bytes in BUFFER-sized chunks,
     * and returns true only if every file was copied. Any exception, for example an unreadable
     * path, is caught and false is returned after the streams close; the partial archive stays on
     * disk.
     */
    public boolean zip(String zipFileName)
    {
        try (FileOutputStream dest = new FileOutputStream(zipFileName);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < mSelectedImages.size(); i++) {
                try (FileInputStream fi = new FileInputStream(mSelectedImages.get(i).getPath());
                     BufferedInputStream bufferedInputStream = new BufferedInputStream(fi, BUFFER)) {

                    // The entry name is the text after the last slash, so "/sdcard/DCIM/a.jpg"
                    // becomes "a.jpg". Two inputs with the same file name give a duplicate entry,
                    // which ZipOutputStream rejects with a ZipException, so zip returns false.
                    ZipEntry entry = new ZipEntry(mSelectedImages.get(i).getPath().substring(mSelectedImages.get(i).getPath().lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
            out.close();
            return true;
        } catch(Exception e) { e.printStackTrace(); return false; }
    }

}
