/*
 * Lets the user set a target size for each image in a batch passed in the intent. It then either
 * compresses the current image into the app's "Photo Resizer" folder, or saves every image as a
 * PNG and moves on to ImageCompressor. onCreate reads the uri list, wires the sliders and buttons,
 * starts loading two interstitial ads and calls doTask, which builds one string row per image and
 * draws the selectable strip. The field pos marks the current image, and the slider, spinner and
 * strip clicks read and write row pos of compressedImages and slot pos of mSelectedImages. File
 * work runs on single-thread executors, and results are posted back to the main thread to refresh
 * thumbnails, labels and the progress bar.
 */
package com.example.photoresizer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.adepter.ImageCompressorAdapter;
import com.example.photoresizer.view.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageResize extends AppCompatActivity {


    ImageView left;
    TextView original;
    ProgressBar progressBar;
    ImageView right;
    TextView newDimen;
    /**
     * Holds the current file uri for each image. It starts as the intent's list, and a slot is
     * replaced by the saved or compressed file once that image is processed, so later steps and
     * the next activity see the new files.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * One row per image, in the same order as mSelectedImages: [0] original path, [1] "Original:
     * h*w" label, [2] target height, [3] target width, [4] last resize percentage, or "" if the
     * slider was never set for it. Row [0] is not rewritten, so it keeps the original path after
     * the slot in mSelectedImages changes.
     */
    ArrayList<ArrayList<String>> compressedImages = new ArrayList<>();
    /**
     * Compressed outputs shown in the lower strip, each stored as [path, size label].
     */
    ArrayList<ArrayList<String>> thumbs = new ArrayList<>();
    EditText editHeight, editWidth;
    SeekBar seekBar, qualitySeekBar;
    ViewPager viewPager;
    /**
     * Index of the image being edited. Every listener reads it at event time, so changing it sends
     * all later edits to another row.
     */
    int pos = 0;
    /**
     * Original file size per image in whole kilobytes of 1000 bytes, passed to ViewActivity.
     */
    ArrayList<String> originals = new ArrayList<>();
    ImageCompressorAdapter compressorAdapter;
    /**
     * Per-slot "Resized: h*w" label shown under the preview; it stays "" until saveImage has
     * written that slot.
     */
    ArrayList<String> images;
    SharedPref sharedPref;
    SharedPreferences prefs;
    Boolean found = false;
      public InterstitialAd mInterstitialAd = null;
    public InterstitialAd mInterstitialAd3 = null;
    /**
     * Original "h*w" per image, passed to ImageCompressor as "list".
     */
    ArrayList<String> originalSizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resize);
        try {
            // Throws when the theme has no action bar; that case is caught and only logged.
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The list must be present and hold at least one uri, because doTask iterates it and then
        // reads row 0.
        mSelectedImages = getIntent().getParcelableArrayListExtra("arrayListUri");


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        left= findViewById(R.id.left_nav);
        originalSizes=new ArrayList<>();

        right = findViewById(R.id.right_nav);
        findViewById(R.id.icon_toolbar).setOnClickListener(v->{
            startActivity(new Intent(this,MainActivity.class));
        });

        editHeight = findViewById(R.id.editHeight);
        editWidth = findViewById(R.id.editWidth);
        newDimen = findViewById(R.id.newDimen);
        original = findViewById(R.id.original);
        seekBar = findViewById(R.id.percentage);
        progressBar = findViewById(R.id.progress);

        images = new ArrayList<>();
        qualitySeekBar = findViewById(R.id.percentageQuality);
        sharedPref=new SharedPref(this);
        // In the "resizeFast" mode only per-image compression is offered, so the compress-all
        // button is removed from the layout.
        if(sharedPref.getChoice().equals("resizeFast")){
            findViewById(R.id.compressAll).setVisibility(View.GONE);
        }
        TextView quality, resizeP;
        quality = findViewById(R.id.quality);
        resizeP = findViewById(R.id.resizeP);
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only the label follows this slider; saveImage reads its progress directly when
                // it writes a PNG.
                quality.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                resizeP.setText(progress + "%");
                // Sizes come from the original file in row [0], so percentages do not stack on
                // earlier resizes. Example: on an image 4000 wide and 3000 high, progress 50 gives
                // width 2000.0 and height 1500.0, stored as strings in rows [3] and [2] and shown
                // with their ".0".
                Uri uri = Uri.parse(compressedImages.get(pos).get(0));
                BitmapFactory.Options options = ImageUtils.getBitmapDims(uri, ImageResize.this);
                final float imageWidth = options.outWidth;
                final float imageHeight = options.outHeight;
                width = (imageWidth * progress) / 100;
                height = (imageHeight * progress) / 100;
                compressedImages.get(pos).set(2, String.valueOf(height));
                compressedImages.get(pos).set(3, String.valueOf(width));
                editWidth.setText(String.valueOf(width));
                editHeight.setText(String.valueOf(height));
                // Remembering the percentage lets a later strip click restore the slider for this
                // image.
                compressedImages.get(pos).set(4, String.valueOf(progress));



            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Once the last image is compressed, the button reads "Next". Touching the slider
                // turns it back into the compress label, so the next tap compresses again instead
                // of leaving.
                if (((TextView) findViewById(R.id.onetwo)).getText().toString().toLowerCase().contains("next")) {
                    ((TextView) findViewById(R.id.onetwo)).setText("Compress " + "(" + (pos + 1) + "/" + mSelectedImages.size() + ")");
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });





        // The "history" ad is used only by onBackPressed; loading starts now so it may be ready by
        // then.
        mInterstitialAd3 = new InterstitialAd(this);
        mInterstitialAd3.setAdUnitId(getString(R.string.admob_interstitial_ads_id_history));




        requestNewInterstitial3();



        // Shown after compress-all. Each ad object must exist before its request method runs.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id_compress));



        requestNewInterstitial();



        // Each bitmap is saved on a new background executor, and the loop waits for each save, so
        // every slot holds its own copy before ImageCompressor opens.
        findViewById(R.id.compressAll).setOnClickListener(v -> {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                for (int i = 0; i < mSelectedImages.size(); i++) {
                    // Each image is decoded at full size from its current path, with no scaling,
                    // and written back as PNG. A failed save is only logged and the loop moves on.
                    Bitmap bitmap = BitmapFactory.decodeFile(mSelectedImages.get(i).getPath());
                    try {
                        saveImage(bitmap, i).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Navigation is posted to the main thread after every save has returned. If the
                // compress ad is loaded, ImageCompressor opens only once the ad is closed;
                // otherwise it opens at once, and in both cases this activity finishes.
                handler.post(() -> {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();

                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent i;
                                i = new Intent(ImageResize.this, ImageCompressor.class);

                                i.putExtra("way","main");
                                i.putExtra("list",originalSizes);
                                   i.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                                startActivity(i);
                                finish();
                                super.onAdClosed();
                            }
                        });


                    } else {
                        Intent i;
                        i = new Intent(this, ImageCompressor.class);
                        i.putExtra("way", "main");
                        i.putExtra("list",originalSizes);

                            i.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                        startActivity(i);
                        finish();

                    }


                });


            });
            // shutdown lets the queued task run to the end and releases the thread afterwards.
            executor.shutdown();
        });
        findViewById(R.id.resize).setOnClickListener(v -> {


            // The button's own text is the state: "Next" after the last image is compressed,
            // otherwise a compress label.
            if (((TextView) findViewById(R.id.onetwo)).getText().toString().toLowerCase().contains("next")) {
                // ViewActivity gets the current uris, which point at compressed copies for the
                // images handled here.
                Intent i = new Intent(this, ViewActivity.class);
                i.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                i.putStringArrayListExtra("original", originals);
                i.putExtra("who", "com");
                startActivity(i);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Compresses only the image at pos; doNewTask hides the progress bar when done.
                doNewTask();
            }

        });


        doTask();

    }


          /**
           * Loads the compress-all interstitial with a default request; callers check isLoaded
           * before showing it.
           */
          public void requestNewInterstitial() {
        Log.d("isAdDelayedToShow", "requesting ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

       /**
        * Same as requestNewInterstitial, for the ad shown on back.
        */
       public void requestNewInterstitial3() {
        Log.d("isAdDelayedToShow", "requesting ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd3.loadAd(adRequest);
    }

    /**
     * Fills the preset spinner for the current image. Item 0 is "Custom", and items 1 to 10 are
     * 10% to 100% of the original, labelled height * width. Example: for 4000 wide and 3000 high,
     * item 3 reads "900 * 1200".
     */
    void spinner() {

        Uri uri = Uri.parse(compressedImages.get(pos).get(0));
        BitmapFactory.Options options = ImageUtils.getBitmapDims(uri, ImageResize.this);
        final float imageWidth = options.outWidth;
        final float imageHeight = options.outHeight;

        List<String> categories = new ArrayList<>();
        categories.add("Custom" + " \u25bc");
        for (int i = 10; i <= 100; i += 10) {
            categories.add(Math.round(imageHeight * i / 100) + " * " + Math.round(imageWidth * i / 100));
        }

        Spinner spinner = findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Item 0 leaves the fields as typed. Item i stands for i*10 percent, so item 3
                // sets height 900.0 and width 1200.0 in the example above; the slider and row [4]
                // are left unchanged.
                if(i==0){return;}
                Float newWidth = (imageWidth * i * 10) / 100;
                Float newHeight = (imageHeight * i * 10) / 100;

                compressedImages.get(pos).set(2, String.valueOf(newHeight));
                compressedImages.get(pos).set(3, String.valueOf(newWidth));


                editWidth.setText(String.valueOf(newWidth));
                editHeight.setText(String.valueOf(newHeight));



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner, categories);

        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        spinner.setAdapter(dataAdapter);
    }

    /**
     * File handle shared by doTask and doNewTask; it holds whichever image was handled last.
     */
    File actualImageFile;

    /**
     * Builds the per-image rows from the original files, then shows image 0. Each path must decode
     * as an image, since decodeFile returns null otherwise and the size reads need a bitmap. The
     * full decode serves only to read the dimensions.
     */
    void doTask() {
        for (int i = 0; i < mSelectedImages.size(); i++) {
            String realPath = mSelectedImages.get(i).getPath();

            actualImageFile = new File(realPath);
            Bitmap myBitmap = BitmapFactory.decodeFile(actualImageFile.getPath());


            ArrayList<String> list = new ArrayList<>();
            list.add(actualImageFile.getPath());
            list.add("Original: " + myBitmap.getHeight() + "*" + myBitmap.getWidth());

            // Uses integer division, so a 2,345,678-byte file is listed as "2345kb".
            originals.add(actualImageFile.length() / 1000 + "kb");
            originalSizes.add(myBitmap.getHeight() + "*" + myBitmap.getWidth());





            list.add(String.valueOf(myBitmap.getHeight()));
            list.add(String.valueOf(myBitmap.getWidth()));
            // An empty row [4] means the slider was never set for this image.
            list.add("");
            compressedImages.add(list);
            images.add("");


        }

        // doNewTask compresses uri, so it starts at the first image, matching pos 0.
        uri = Uri.fromFile(new File(compressedImages.get(0).get(0)));

        loadLogoITems();
        original.setText(compressedImages.get(0).get(1));
        editHeight.setText(compressedImages.get(0).get(2));
        editWidth.setText(compressedImages.get(0).get(3));
        spinner();


    }

    /**
     * width and height hold the last sizes computed by the resize slider; the hold fields hold
     * sizes read from the text fields by calculateWithImageUri.
     */
    float width;
    float widthhold;
    float heighthold;
    float height;

    /**
     * Scales the image at imageUri to the typed width and height, dropping fractions so "1200.9"
     * becomes 1200. It saves the result into slot pos without waiting for the write. Any failure,
     * including an empty field or an out-of-memory Error, is caught and logged.
     */
    private void calculateWithImageUri(Uri imageUri) {

        try {
            final BitmapFactory.Options options = ImageUtils.getBitmapDims(imageUri, ImageResize.this);
            final float imageWidth = options.outWidth;
            final float imageHeight = options.outHeight;
            System.out.println(imageWidth + "  " + imageHeight);
            widthhold = Float.parseFloat(editWidth.getText().toString());
            heighthold = Float.parseFloat(editHeight.getText().toString());
            Bitmap bit = BitmapFactory.decodeFile(imageUri.getPath());
            try {
                Bitmap bitmapCopy = Bitmap.createScaledBitmap(bit, (int) widthhold, (int) heighthold, false);
                saveImage(bitmapCopy, pos);
                if (bitmapCopy == null) return;
            } catch (Error | Exception e) {
                e.printStackTrace();
            }

        } catch (Error | Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes bmp as a timestamped PNG under the app files dir and points the given slot at it.
     * The slot is part of the filename, so saves in the same millisecond keep apart.
     */
    private Future<?> saveImage(Bitmap bmp, int slot) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        Future<?> saved = executor.submit(() -> {
            // mkdir creates only the last folder, which is enough because getFilesDir already
            // exists.
            File dir = new File(getFilesDir(), "/Photo Resizer");
            if (!dir.exists()) {
                dir.mkdir();
            }

            String filename = System.currentTimeMillis() + "_" + slot + ".png";
            File file = new File(dir, filename);
            try (FileOutputStream out = new FileOutputStream(file)) {

                // The quality slider's value is passed to compress as its quality argument.
                bmp.compress(Bitmap.CompressFormat.PNG, qualitySeekBar.getProgress(), out);
                // This task runs off the main thread, so the label is set through runOnUiThread.
                // The slot and its label change only after compress has returned.
                runOnUiThread(() -> newDimen.setText("Resized: " + bmp.getHeight() + "*" + bmp.getWidth()));
                mSelectedImages.set(slot, Uri.fromFile(file));
                images.set(slot, "Resized: " + bmp.getHeight() + "*" + bmp.getWidth());


                out.flush();
                out.close();


            } catch (IOException e) {
                e.printStackTrace();
            }


            // Runs after the write, including when the write failed with an IOException, so the
            // progress bar is hidden then too.
            handler.post(() -> {

                new Handler(Looper.getMainLooper()).post(() -> {
                    progressBar.setVisibility(View.INVISIBLE);

                });
                // UI Thread work here
            });
        });
        executor.shutdown();
        // Callers may block on the Future until the file and slot are written, as compress-all
        // does, or ignore it.
        return saved;


    }


    @Override
    public void onBackPressed() {
        // When the back ad is loaded, back only shows it and MainActivity starts once the ad is
        // closed; this activity is not finished on that path. Otherwise MainActivity starts and
        // the default back handling finishes this screen.
        if (mInterstitialAd3.isLoaded()) {
            mInterstitialAd3.show();

            mInterstitialAd3.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    ImageResize.this.startActivity(new Intent(ImageResize.this,MainActivity.class));

                }
            });


        } else {
            startActivity(new Intent(this, MainActivity.class));
            super.onBackPressed();

        }
    }

    /**
     * Rebuilds the strip of selected images from scratch: one 480 px cell with a 400 px rounded
     * preview each, with an overlay on the one at pos. It also resets the counter and sets the
     * main button to "Compress (pos+1/n)", which replaces a "Next" label.
     */
    public void loadLogoITems() {
        LinearLayout layoutview = findViewById(R.id.LoadImages);
        layoutview.removeAllViews();
        for (int i = 0; i < mSelectedImages.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.item_image_adapter, layoutview, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(480, 480);
            view.setLayoutParams(params);
            ImageView foregroundImg = view.findViewById(R.id.grid_image);
            TextView tv = view.findViewById(R.id.grid_text);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(400, 400);
            foregroundImg.setLayoutParams(params2);




            // Memory and disk caching are off, so each rebuild loads the file at the slot's
            // current uri again. A load failure shows the gallery placeholder.
            Glide.with(this).load(mSelectedImages.get(i).toString())
                    .apply(new RequestOptions().transform(new RoundedCorners(60))
                            .error(R.drawable.place_holder_gallery)

                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(foregroundImg);

            if (pos == i) {

                foregroundImg.setForeground(getDrawable(R.drawable.imageedit));
            }
            TextView tv2 = findViewById(R.id.onetwo);

            ((TextView) findViewById(R.id.count)).setText((pos + 1) + "/" + mSelectedImages.size());


            tv2.setText("Compress " + "(" + (pos + 1) + "/" + mSelectedImages.size() + ")");

            // Cells show the original dimensions from row [1], which is not rewritten after
            // doTask.
            tv.setText(compressedImages.get(i).get(1));

            int finalI = i;

            // Switches editing to this image. pos is set before the slider moves, because
            // setProgress calls the slider listener when the value changes, and that listener
            // rewrites rows [2] to [4] of row pos and both fields. An image with no saved
            // percentage gets 100, which resets its target to full size when the value changes.
            foregroundImg.setOnClickListener(v -> {

                uri = Uri.fromFile(new File(compressedImages.get(finalI).get(0)));
                original.setText(compressedImages.get(finalI).get(1));
                newDimen.setText("");
                pos = finalI;
                editHeight.setText(compressedImages.get(finalI).get(2));
                editWidth.setText(compressedImages.get(finalI).get(3));

                newDimen.setText(images.get(finalI));
                if(images.get(finalI).equals("")){

                }
                if(!compressedImages.get(finalI).get(4).equals("")){
                    seekBar.setProgress(Integer.parseInt(compressedImages.get(finalI).get(4)));
                }else{
                    seekBar.setProgress(100);
                }
                // The spinner and strip are rebuilt so the presets and the highlight follow the
                // new pos.
                spinner();
                loadLogoITems();
            });


            layoutview.addView(view);


        }
    }

    Uri uri;

    /**
     * Compresses the image at uri with Compressor down to the width and height in the fields (it
     * halves the image while both stay at least that size), copies the result into "Photo Resizer"
     * and records it as a thumbnail. On a failure, such as a size field that is empty or not a
     * number, the row is not updated, but the UI is still refreshed.
     */
    private void doNewTask() {


        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // Works on uri, the image last chosen, while pos picks the slot to update. Both are
            // read on this background thread when the task runs.
            String realPath = uri.getPath();

            actualImageFile = new File(realPath);
            File compressedImageFile;
            try {

                // The fields hold float strings such as "1200.0", so they are parsed as floats and
                // truncated to ints. An empty or non-numeric field throws and is caught below.
                compressedImageFile = new Compressor(this).setMaxWidth((int) Float.parseFloat(editWidth.getText().toString()))
                        .setMaxHeight((int) Float.parseFloat(editHeight.getText().toString())).compressToFile(actualImageFile);
                File path = new File(getFilesDir(), "/Photo Resizer");
                path.mkdir();
                // Copies the Compressor output into the app's Photo Resizer folder, then asks the
                // media scanner to index the file at f.
                copyFile(compressedImageFile.getAbsolutePath(), path.getAbsolutePath());
                String filename = actualImageFile.getName();
                File f = new File(path, filename);
                MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, null);
                mSelectedImages.set(pos, Uri.fromFile(f));
                // Compressing the last image switches the button to "Next", so the following tap
                // opens ViewActivity.
                if (pos + 1 == mSelectedImages.size()) {
                    runOnUiThread(() -> ((TextView) findViewById(R.id.onetwo)).setText("Next"));
                }
                ArrayList<String> list = new ArrayList<>();
                list.add(f.getPath());
                list.add((f.length()) / 1000 + "Kb");
                // Older thumbnail entries for the same path are removed before the new one is
                // appended, so a recompressed image moves to the end with its new size.
                for (int i = 0; i < thumbs.size(); i++) {
                    if (thumbs.get(i).get(0).equals(f.getPath())) {
                        thumbs.remove(i);
                    }
                }
                thumbs.add(list);


            } catch (IOException | RuntimeException e) {
                e.printStackTrace();


            }
            // Posted after a caught failure too, so the thumbnails redraw and the progress bar
            // hides either way.
            handler.post(() -> {
                loadThumbs();
                progressBar.setVisibility(View.INVISIBLE);


                // UI Thread work here
            });
        });
        executor.shutdown();
    }

    /**
     * Copies the file at inputPath into folder path under the same name, for example "/x/y/a.jpg"
     * to "path/a.jpg", with a file channel transfer. Nothing is copied when the files dir is not
     * writable or the source is missing, and errors are only logged. Any streams that were opened
     * are closed in finally.
     */
    public void copyFile(String inputPath, String path) {


        InputStream in = null;

        OutputStream out = null;
        try {
            File file = new File(getFilesDir(), "");
            if (file.canWrite()) {

                int index = inputPath.lastIndexOf("/");
                String inputDir = inputPath.substring(0, index);
                String fileName = inputPath.substring(index + 1);

                File inputFile = new File(inputDir, fileName);

                File outputFile = new File(path, fileName);

                if (inputFile.exists()) {

                    in = new FileInputStream(inputFile);
                    out = new FileOutputStream(outputFile);


                    FileChannel src = ((FileInputStream) in).getChannel();
                    FileChannel dst = ((FileOutputStream) out).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Redraws the compressed-results strip from thumbs in list order: 280 px cells with 200 px
     * rounded previews, each labelled with its size in Kb. Like the selection strip, it skips
     * Glide's caches.
     */
    public void loadThumbs() {
        LinearLayout layoutview = findViewById(R.id.LoadThumbs);
        layoutview.removeAllViews();
        for (int i = 0; i < thumbs.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.item_thumbs, layoutview, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(280, 280);
            view.setLayoutParams(params);
            ImageView foregroundImg = view.findViewById(R.id.grid_image);
            TextView tv = view.findViewById(R.id.grid_text);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(200, 200);
            foregroundImg.setLayoutParams(params2);


            Glide.with(this).load(thumbs.get(i).get(0))
                    .apply(new RequestOptions().transform(new RoundedCorners(60)).error(R.drawable.place_holder_gallery)

                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(foregroundImg);


            tv.setText(thumbs.get(i).get(1));
            layoutview.addView(view);
        }

    }


}
