/*
 * Compresses each selected image on a background thread and copies the results into a "Photo
 * Resizer" folder under app storage. It records for each one its saved path, its old and new size
 * in KB, and optionally a resolution and quality label. Back on the main thread it pages through
 * the results in a ViewPager and shows the sizes of the current page. That page is the one sharing
 * acts on. The zip button packs every saved file into one archive and opens ZipActivity on it.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.adepter.ImageCompressorAdapter;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageCompressor extends AppCompatActivity {
    SharedPreferences prefs;
    /**
     * Filled from the "arrayListUri" extra in onCreate; each Uri is read with getPath and treated
     * as a local file path.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * One entry per image that compressed without an IOException. Each entry is [saved path, old
     * size "NKb", new size "NKb", resolution, quality]. The entries are added on the worker thread
     * and read on the main thread only after the handler post.
     */
    ArrayList<ArrayList<String>> compressedImages = new ArrayList<>();
    ViewPager viewPager;
    ImageCompressorAdapter compressorAdapter;
    ImageCompressorAdapter ogAdapter;
    ImageView left, right;
    TextView compress,oldRes,newRes,original;
    /**
     * Index of the page shown in the pager. It starts at 0 and is updated in onPageSelected, and
     * shareImage reads it.
     */
    int pos = 0;
    File actualImageFile;
    SharedPref sharedPref;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_compressor);
        try{
            // requireNonNull throws when no action bar exists, and that exception is caught so the
            // screen still opens.
            Objects.requireNonNull(getSupportActionBar()).hide();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        ImageView gif = findViewById(R.id.gif);
        // Glide plays the animated drawable in the loader shown while doTask runs.
        Glide.with(this).load(R.drawable.animation).into(gif);
        mSelectedImages = getIntent().getParcelableArrayListExtra("arrayListUri");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         original = findViewById(R.id.original);
         compress = findViewById(R.id.compress);
        left = findViewById(R.id.left_nav);
        right = findViewById(R.id.right_nav);

        findViewById(R.id.icon_toolbar).setOnClickListener(view -> startActivity(new Intent(ImageCompressor.this,MainActivity.class)));
        findViewById(R.id.home).setOnClickListener(view ->    startActivity(new Intent(ImageCompressor.this,MainActivity.class)));
        findViewById(R.id.zip).setOnClickListener(view -> {
            zipFunc();
        });

        viewPager = findViewById(R.id.viewPager);

        // Starts compression at once; the pager and arrow buttons are wired only when the worker's
        // results come back.
        doTask();

        findViewById(R.id.share).setOnClickListener(view ->   shareImage());

    }

    private void shareImage() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // Shares the saved copy for the current page; if no entry exists at pos, the exception
            // is caught and only logged.
            File file = new File(compressedImages.get(pos).get(0));
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareText = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n" + "\n";
            share.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // The file sits in app storage, so it is exposed through the FileProvider whose
            // authority is the package name plus ".provider".
            Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", file);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Each app that can take the share intent gets read access to the provider URI,
                // since the file sits in private app storage.
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            CrashlyticsTracker.report(e, "Exception");
            e.printStackTrace();
        }
    }

    private void doTask() {
        // A single worker thread handles the images one after another in list order, and the
        // Handler brings the results back to the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            if (mSelectedImages != null) {
                for (int i = 0; i < mSelectedImages.size(); i++) {
                    String path = mSelectedImages.get(i).getPath();
                    actualImageFile = new File(path);

                    // Sizes use 1000 bytes per KB with integer division, so a 254,999-byte file
                    // reads as "254".
                    String oldResu = String.valueOf(actualImageFile.length() / 1000);

                    File compressedImageFile = null;
                    try {
                        compressedImageFile = new Compressor(ImageCompressor.this).compressToFile(actualImageFile);


                        // The original is decoded in full, but only its height and width are used,
                        // and only when the "list" extra is present.
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        System.out.println("old" + (actualImageFile.length() / 1000));
                        System.out.println("neww" + (compressedImageFile.length() / 1000));


                        String qlt;
                        // The "list" extra gives one quality label per selected image, matched by
                        // index i; without it, both quality and resolution stay empty strings.
                        if (getIntent().getStringArrayListExtra("list") != null)
                            qlt = getIntent().getStringArrayListExtra("list").get(i);
                        else
                            qlt = "";
                        String res = "";
                        if (getIntent().getStringArrayListExtra("list") != null)
                            res = bmp.getHeight() + "*" + bmp.getWidth();

                        File dest1 = new File(getFilesDir(), "/Photo Resizer");
                        dest1.mkdir();
                        // copyFile keeps the compressed file's own name inside the folder. The
                        // saved path below uses the original file's name, and its size is read
                        // from that path.
                        copyFile(compressedImageFile.getAbsolutePath(), dest1.getAbsolutePath());
                        String name = actualImageFile.getName();
                        File toSave = new File(dest1, name);
                        MediaScannerConnection.scanFile(ImageCompressor.this, new String[]{toSave.toString()}, null, null);

                        ArrayList<String> templist = new ArrayList<>();
                        templist.add(toSave.getPath());


                        templist.add(oldResu + "Kb");
                        templist.add(toSave.length() / 1000 + "Kb");
                        templist.add(res);
                        templist.add(qlt);
                        // An IOException during compression skips the image, leaving
                        // compressedImages shorter than mSelectedImages.
                        compressedImages.add(templist);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }

            handler.post(() -> {
                // The loader is hidden even when some images failed, but the pager and its
                // handlers are set up only when every image has an entry.
                findViewById(R.id.loader).setVisibility(View.GONE);
                findViewById(R.id.uiHelper).setVisibility(View.VISIBLE);
                if (mSelectedImages.size() == compressedImages.size()) {
                    compressorAdapter = new ImageCompressorAdapter(ImageCompressor.this, compressedImages);
                    viewPager.setAdapter(compressorAdapter);

                    original.setText(compressedImages.get(0).get(1));
                    compress.setText(compressedImages.get(0).get(2));
                    left.setOnClickListener(view -> {
                        int posi = viewPager.getCurrentItem();
                        // On the first page the left arrow keeps the pager where it is.
                        if (posi > 0) {
                            posi = posi - 1;
                            viewPager.setCurrentItem(posi);
                        } else if (posi == 0) {
                            viewPager.setCurrentItem(posi);
                        }
                    });
                    String newSizeText = compressedImages.get(0).get(2);
                    // The new and old sizes are turned back into numbers by dropping the
                    // two-letter "Kb" suffix, so "250Kb" gives 250.
                    newSizeText = newSizeText.substring(0,newSizeText.length() - 2);
                    int newSize =  Integer.parseInt(newSizeText);
                    String oldSizeText = compressedImages.get(0).get(1);
                    oldSizeText = oldSizeText.substring(0,oldSizeText.length() - 2);
                    int oldSize =  Integer.parseInt(oldSizeText);
                    // The notice is shown when compression did not make the file smaller, meaning
                    // the new size is at least the old one.
                    if ( oldSize <=newSize) {

                        findViewById(R.id.text).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.text).setVisibility(View.GONE);
                }

                right.setOnClickListener(view -> {
                    int posi = viewPager.getCurrentItem();
                    // The right arrow asks for the next index with no bound check here.
                    posi = posi + 1;
                    viewPager.setCurrentItem(posi);
                });
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        compress.setText(compressedImages.get(position).get(2));
                        original.setText(compressedImages.get(position).get(1));

                        // Each page change reads its sizes again with the same suffix stripping
                        // and notice rule as the first page.
                        String newSizeText = compressedImages.get(position).get(2);
                        newSizeText = newSizeText.substring(0,newSizeText.length() - 2);
                        int newSize =  Integer.parseInt(newSizeText);
                        String oldSizeText = compressedImages.get(position).get(1);
                        oldSizeText = oldSizeText.substring(0,oldSizeText.length() - 2);
                        int oldSize =  Integer.parseInt(oldSizeText);



                        if ( oldSize <=newSize) {

                            findViewById(R.id.text).setVisibility(View.VISIBLE);
                        }
                        else {
                            findViewById(R.id.text).setVisibility(View.GONE);
                        }
                        // Kept so shareImage sends the image now on screen.
                        pos = position;
                        Log.i("o", String.valueOf(oldSize)+ String.valueOf(newSize));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                }
            });
        });
        // shutdown lets the task already queued finish and then ends the worker thread, since no
        // more tasks are sent.
        executor.shutdown();

    }

    /**
     * Builds a zip named after the current time in milliseconds inside the same "Photo Resizer"
     * folder, then opens ZipActivity with its path under "file"; if writing fails, a toast is
     * shown and the screen stays.
     */
    public void zipFunc() {
        String[] files = new String[mSelectedImages.size()];
        for (int i = 0; i < mSelectedImages.size(); i++) {
            files[i] = mSelectedImages.get(i).toString();
        }

        File dest = new File(getFilesDir(), "/Photo Resizer");
        // mkdir creates only the last folder, which is enough because getFilesDir already exists.
        if (!dest.exists())
            dest.mkdir();

        String ts = System.currentTimeMillis() + ".zip";


        File destZip = new File(dest, ts);
        if (!zip(destZip.getAbsolutePath())) {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(ImageCompressor.this, ZipActivity.class);
        i.putExtra("file", destZip.getPath());
        startActivity(i);
    }

    /**
     * Bytes per read chunk, also used as the buffer size of each input stream.
     */
    private static final int BUFFER = 80000;

    /**
     * Returns whether the archive was written whole.
     */
    public boolean zip(String _destZipFile) {
        try (FileOutputStream dest = new FileOutputStream(_destZipFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            byte[] data = new byte[BUFFER];

            for (int i = 0; i < mSelectedImages.size(); i++) {
                FileInputStream fi = new FileInputStream(compressedImages.get(i).get(0));
                try (BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    // The entry name is the part after the last '/', so ".../Photo Resizer/a.jpg"
                    // becomes "a.jpg". Entries are flat, and ZipOutputStream throws on a duplicate
                    // name, which also ends in false.
                    ZipEntry entry = new ZipEntry(compressedImages.get(i).get(0).substring(compressedImages.get(i).get(0).lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    // Reads up to BUFFER bytes at a time and writes exactly the count read, until
                    // read returns -1 at end of file.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }

            }

            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity first; the super call then finishes this screen.
        startActivity(new Intent(ImageCompressor.this,MainActivity.class));
        super.onBackPressed();
    }

    /**
     * Copies the file at inputPath into the outputPath folder under the same file name. It returns
     * without copying when app storage is not writable or the source is missing, and any other
     * exception is only printed, so callers are never told whether the copy happened.
     */
    public void copyFile(String inputPath, String outputPath) {
        try {
            //only copy when the files directory is writable
            File filesDir = new File(String.valueOf(getFilesDir()));
            if (!(filesDir.canWrite())) {
                return;
            }
            // Splits at the last '/', so "/a/b/c.jpg" gives folder "/a/b" and name "c.jpg"; an
            // input without '/' gives index -1 and throws on substring.
            int index = inputPath.lastIndexOf("/");
            File sourceDir = new File(inputPath.substring(0, index));
            String fileName = inputPath.substring(index + 1);

            File source = new File(sourceDir, fileName);
            File target = new File(outputPath, fileName);

            if (!source.exists()) {
                return;
            }
            try (FileChannel inChannel = new FileInputStream(source).getChannel();
                 FileChannel outChannel = new FileOutputStream(target).getChannel()) {
                // Copies the whole source in one transfer, from position 0 for the source's full
                // size; an existing target of the same name is overwritten.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
