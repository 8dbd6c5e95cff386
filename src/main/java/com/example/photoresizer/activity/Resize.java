/*
 * Lets the user choose target dimensions for each image passed in by intent, then scales the
 * images and writes them as PNG files under the app's files directory. doTask reads every image
 * once to fill compressedImages, and then builds the thumbnail strip and the size spinner. The
 * seek bar, the spinner and thumbnail taps all write into the entry at pos and into the two text
 * fields, which are the only source of the output size. calculateWithImageUri scales one image and
 * hands it to saveImage, which writes on a background thread and returns to the main thread to
 * refresh the result strip or, in batch mode, to open the next screen once every image is saved.
 */
package com.example.photoresizer.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Resize extends AppCompatActivity {

    File actualImageFile;
    ImageCompressorAdapter compressorAdapter;
    Uri uri;
    /**
     * Starts as the intent's image list; saveImage replaces each slot with its saved file, and
     * this list is what the following screens receive.
     */
    ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * width and height hold the last seek bar result; widthhold and heighthold hold the field
     * values parsed when a resize runs.
     */
    float width;
    float height;
    float heighthold;
    float widthhold;
    ProgressBar progressBar;
    TextView original, newDimen;
    EditText editWidth;
    EditText editHeight;
    SeekBar seekBar, seekBar2;
     ImageView left, right;

    /**
     * One entry per image holding the "h*w" of its latest result, or empty before any; it is shown
     * in newDimen when that thumbnail is tapped.
     */
    ArrayList<String> images;
    ArrayList<Uri> thumb = new ArrayList<>();
    ViewPager viewPager;
    ArrayList<Uri> getmSelectedImages = new ArrayList<>();
    /**
     * One entry per image: index 0 is the original file path, 1 the "Original: h*w" label, 2 the
     * height and 3 the width for the fields, and 4 the seek bar percent or empty. For example, a
     * 3000 by 4000 image starts as [path, "Original: 3000*4000", "3000", "4000", ""].
     */
    ArrayList<ArrayList<String>> compressedImages = new ArrayList<>();
    /**
     * The "h*w" of each image as read in doTask, sent to ViewActivity when the Next button is
     * pressed.
     */
    ArrayList<String> originals = new ArrayList<>();
    /**
     * Index of the image being edited; the seek bar, spinner and single resize all act on this
     * entry.
     */
    int pos = 0;
    String dimens;
    /**
     * Results for the lower strip; each entry is [saved path, "h*w", pos as a string].
     */
    ArrayList<ArrayList<String>> thumbs = new ArrayList<>();
    /**
     * True while a resizeAll batch runs; it decides what saveImage does after each write.
     */
    Boolean all = false;
    /**
     * Batch saves finished so far, compared with the image count to end the batch.
     */
    int count = 0;
    ArrayList<String> originalSizes;
    SharedPref sharedPref;
    SharedPreferences prefs;

    public InterstitialAd mInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize);

        // requireNonNull turns a missing action bar into a NullPointerException, which is caught
        // so the screen still opens.
        try {
            Objects.requireNonNull(getSupportActionBar()).hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // doTask reads entry 0 of this list, so the activity needs at least one image URI in the
        // "arrayListUri" extra.
        mSelectedImages = getIntent().getParcelableArrayListExtra("arrayListUri");
        getmSelectedImages = getIntent().getParcelableArrayListExtra("arrayListUri");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        left = findViewById(R.id.left_nav);
        right = findViewById(R.id.right_nav);
        findViewById(R.id.icon_toolbar).setOnClickListener(view -> startActivity(new Intent(this, MainActivity.class)));
        editHeight = findViewById(R.id.editHeight);
        editWidth = findViewById(R.id.editWidth);
        newDimen = findViewById(R.id.newDimen);
        original = findViewById(R.id.original);
        seekBar = findViewById(R.id.percentage);

        progressBar = findViewById(R.id.progress);
        images = new ArrayList<>();
        originalSizes = new ArrayList<>();

        sharedPref = new SharedPref(this);

        TextView resizeP = findViewById(R.id.resizeP);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id_compress));
        // The ad is requested once here, and only the compressAll button uses it.
        requestNewInterstitial();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                resizeP.setText(progress + "%");
                // The size is read from the current image's original file on every change, so 50%
                // of a 3000 by 4000 image gives height 1500.0 and width 2000.0.
                BitmapFactory.Options option = ImageUtils.getBitmapDims(Uri.parse(compressedImages.get(pos).get(0)), Resize.this);
                float swidth = option.outWidth;
                float sheight = option.outHeight;
                width = (swidth * progress) / 100;
                height = (sheight * progress) / 100;
                // Indices 2 and 3 hold height and width, so a later tap on this thumbnail puts
                // these values back into the fields.
                compressedImages.get(pos).set(2, String.valueOf(height));
                compressedImages.get(pos).set(3, String.valueOf(width));
                editWidth.setText(String.valueOf(width));
                editHeight.setText(String.valueOf(height));
                // Index 4 keeps the percent so loadLogoITems can restore the seek bar position for
                // this image.
                compressedImages.get(pos).set(4, String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Button button = findViewById(R.id.resize);
                // After the last image is resized the button reads "Next"; moving the seek bar
                // turns it back into the resize button for the current image.
                if (button.getText().toString().toLowerCase().contains("next")) {
                    button.setText("Resize " + (pos + 1) + "/" + mSelectedImages.size());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        findViewById(R.id.compressAll).setOnClickListener(view -> {
            // When the ad has loaded, going to MainActivity waits until the ad is closed;
            // otherwise it happens at once.
            if (mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();

                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        Intent intent = new Intent(Resize.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        super.onAdClosed();
                    }
                });
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        });

        findViewById(R.id.resize).setOnClickListener(view -> {
            Button button = findViewById(R.id.resize);
            // The label decides the action: "Next" opens ViewActivity with the current list and
            // originals, and any other label resizes the image at pos.
            if (button.getText().toString().toLowerCase().contains("next")) {
                Intent intent = new Intent(Resize.this, ViewActivity.class);
                intent.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                intent.putStringArrayListExtra("original", originals);
                intent.putExtra("who", "res");
                startActivity(intent);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // uri points at the current image's original file, set in doTask and on thumbnail
                // taps, so repeated resizes start from the original rather than the last output.
                calculateWithImageUri(uri, pos);
            }
        });

        findViewById(R.id.resizeAll).setOnClickListener(view -> {
            all = true;
            progressBar.setVisibility(View.VISIBLE);
            // originalSizes and count are reset so a second batch does not carry totals from the
            // first; every image uses the same field values.
            originalSizes.clear();
            count = 0;

            // Setting all switches saveImage into batch mode. Each result replaces the image it was
            // made from, and the next screen opens once count equals the number of images; batch
            // mode ends there.
            for (int i = 0; i < mSelectedImages.size(); i++)
                calculateWithImageUri(mSelectedImages.get(i), i);
        });
        // doTask has to run after the views are bound, since it fills the fields and builds the
        // strip and spinner.
        doTask();
    }

    /**
     * isLoaded() stays false until this request completes, so a compressAll tap before that skips
     * the ad.
     */
    public void requestNewInterstitial() {
        Log.d("isAdDelayedToShow", "requesting ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The empty body keeps the back key from leaving this screen; the toolbar icon and buttons are
     * the ways out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Spinner entries are: 0 for custom, 1 to 5 for fixed squares, then 10% to 100% of the
     * original size in steps of 10. The listener acts on every entry but custom. For example, an
     * image 3000 high and 4000 wide gives "300 * 400" at 10%.
     */
    void spinner() {

        // Only the size of the image at pos is read, so the percent labels follow the selected
        // thumbnail; thumbnail taps call spinner() again.
        BitmapFactory.Options option = ImageUtils.getBitmapDims(Uri.parse(compressedImages.get(pos).get(0)), Resize.this);
        float width = option.outWidth;
        float height = option.outHeight;

        List<String> categories = new ArrayList<>();
        categories.add("Custom \u25bc");
        categories.add("100 * 100");
        categories.add("200 * 200");
        categories.add("256 * 256");
        categories.add("512 * 512");
        categories.add("1024 * 1024");

        for (int i = 10; i <= 100; i += 10)
            categories.add(Math.round(height * i / 100) + " * " + Math.round(width * i / 100));

        Spinner spinner = findViewById(R.id.spinner);


        // A choice only writes the new size into entry pos and the fields; nothing is scaled until
        // the resize button is pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Fixed entries set both sides equal, so a non-square image comes out square.
                if (position == 1) {
                    Float height = 100f; Float width = 100f;
                    compressedImages.get(pos).set(2, String.valueOf(height));
                    compressedImages.get(pos).set(3, String.valueOf(width));
                    editWidth.setText(String.valueOf(width));
                    editHeight.setText(String.valueOf(height));
                } else if (position == 2) {
                    Float height = 200f; Float width = 200f;

                    compressedImages.get(pos).set(2, String.valueOf(height));
                    compressedImages.get(pos).set(3, String.valueOf(width));
                    editWidth.setText(String.valueOf(width));
                    editHeight.setText(String.valueOf(height));
                } else if (position == 3) {
                    Float height = 256f; Float width = 256f;
                    compressedImages.get(pos).set(2, String.valueOf(height));
                    compressedImages.get(pos).set(3, String.valueOf(width));
                    editWidth.setText(String.valueOf(width));
                    editHeight.setText(String.valueOf(height));
                } else if (position == 4) {
                    Float height = 512f; Float width = 512f;
                    compressedImages.get(pos).set(2, String.valueOf(height));
                    compressedImages.get(pos).set(3, String.valueOf(width));
                    editWidth.setText(String.valueOf(width));
                    editHeight.setText(String.valueOf(height));
                } else if (position == 5) {
                    Float height = 1024f;
                    Float width = 1024f;
                    compressedImages.get(pos).set(2, String.valueOf(height));
                    compressedImages.get(pos).set(3, String.valueOf(width));
                    editWidth.setText(String.valueOf(width));
                    editHeight.setText(String.valueOf(height));
                } else if (position > 5) {
                    // Entry 6 is 10% and entry 15 is 100%; the size is not rounded like the label.
                    Float h = height * (position - 5) / 10; Float w = width * (position - 5) / 10;
                    // For a 3000 by 4000 image, entry 10 gives 1500.0 and 2000.0.
                    compressedImages.get(pos).set(2, String.valueOf(h));
                    compressedImages.get(pos).set(3, String.valueOf(w));
                    editWidth.setText(String.valueOf(w));
                    editHeight.setText(String.valueOf(h));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Entry 0 is matched by no branch, so a selection reported for it leaves the fields
        // unchanged.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);

    }


    void doTask() {


        // Entries are added in URI order, so compressedImages, originals and images share indices
        // with mSelectedImages.
        for (int i = 0; i < mSelectedImages.size(); i++) {
            // getPath() is used as a file system path, so the URIs passed in must be file URIs.
            String filePath = mSelectedImages.get(i).getPath();
            actualImageFile = new File(filePath);
            // The whole image is decoded just to read its height and width.
            Bitmap bmp = BitmapFactory.decodeFile(actualImageFile.getPath());
            ArrayList<String> strings = new ArrayList<>();
            strings.add(actualImageFile.getPath());
            strings.add("Original: " + bmp.getHeight() + "*" + bmp.getWidth());
            originals.add(bmp.getHeight() + "*" + bmp.getWidth());
            strings.add(String.valueOf(bmp.getHeight()));
            strings.add(String.valueOf(bmp.getWidth()));
            strings.add("");
            compressedImages.add(strings);
            // A blank per image gives saveImage an existing slot to set.
            images.add("");
        }
        // The first image starts selected, matching pos = 0.
        uri = Uri.fromFile(new File(compressedImages.get(0).get(0)));
        original.setText(compressedImages.get(0).get(1));
        editHeight.setText(compressedImages.get(0).get(2));
        editWidth.setText(compressedImages.get(0).get(3));
        loadLogoITems();
        spinner();
    }

    /**
     * The output size comes from the two text fields, not from the seek bar. A value that is not a
     * number, or a size of zero, throws an exception that is caught here, nothing is saved and
     * batch mode ends.
     * The cast truncates fractions, so 1500.7 becomes 1500.
     */
    private void calculateWithImageUri(Uri imageUri, int slot) {
        try {
            BitmapFactory.Options option = ImageUtils.getBitmapDims(imageUri, this);
            float swidth = option.outWidth;
            float sheight = option.outHeight;
            System.out.println(swidth + "  " + sheight);
            widthhold = Float.parseFloat(editWidth.getText().toString());
            heighthold = Float.parseFloat(editHeight.getText().toString());

            // The whole image is decoded here. In batch mode its original "h*w" is recorded first,
            // and since the batch loop calls this in slot order, originalSizes keeps that order.
            Bitmap bmp = BitmapFactory.decodeFile(imageUri.getPath());

            if (all)
                originalSizes.add(bmp.getHeight() + "*" + bmp.getWidth());
            // createScaledBitmap takes width before height, so fields of 2000.0 wide and 1500.0
            // high give a 2000 by 1500 result, scaled without filtering.
            bmp = Bitmap.createScaledBitmap(bmp, (int) (widthhold), (int) (heighthold), false);
            // saveImage returns at once and writes on another thread; the progress bar stays
            // visible until that write finishes.
            saveImage(bmp, slot);

            if (bmp == null)
                return;
        } catch (Error | Exception e) {
            e.printStackTrace();
            all = false;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    private  void saveImage(final Bitmap finalBitmap, int slot) {

        // A new single-thread executor per call; shutdown below lets its thread end once this one
        // task completes.
        ExecutorService executors = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executors.execute(() -> {
            // The folder sits in the app's internal storage; mkdir creates one level, and
            // getFilesDir already exists.
            File myDir = new File(getFilesDir(), "/Photo Resizer");

            if (!myDir.exists())
                myDir.mkdir();

            // The file name is the current time in milliseconds and the slot, so that saves of one
            // batch never share a name.
            String fileName = System.currentTimeMillis() + "_" + slot + ".png";
            File file = new File(myDir, fileName);

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 does not change the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                // Each result replaces the image it was made from.
                mSelectedImages.set(slot, Uri.fromFile(file));

                // The result's size as "h*w", for example "1500*2000".
                dimens = finalBitmap.getHeight() + "*" + finalBitmap.getWidth();

                // Earlier result entries tagged with the current pos are dropped before the new
                // one is added.
                for (int i = 0; i < thumbs.size(); i++) {
                    if (thumbs.get(i).get(2).equals(String.valueOf(pos))) {
                        thumbs.remove(i);
                    }
                }
                // This runs on the worker thread, so the relabel to "Next" is posted to the UI
                // thread; it happens only when the selected image is the last one.
                if (pos + 1 == mSelectedImages.size())
                    runOnUiThread(() -> ((TextView) findViewById(R.id.resize)).setText("Next"));

                ArrayList<String> strings = new ArrayList<>();
                strings.add(file.getPath());
                strings.add(dimens);
                strings.add(String.valueOf(pos));

                thumbs.add(strings);
                // images at pos now holds the new size, shown in newDimen when that thumbnail is
                // tapped.
                images.set(pos, dimens);

                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Back on the main thread the file is passed to the media scanner, and then either the
            // single-resize or the batch branch runs.
            handler.post(() -> {
                MediaScannerConnection.scanFile(this, new String[]{
                                file.toString()}, null, null);

                // The inner post queues the strip refresh after this runnable finishes.
                if (all == false) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        loadThumbs();
                        progressBar.setVisibility(View.INVISIBLE);
                    });

                } else if (++count == mSelectedImages.size()) {
                    // Each batch save raises count once, so reaching the image count means all are
                    // written; batch mode ends and ImageFastResize gets the replaced URIs and
                    // original sizes.
                    all = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.i("p", String.valueOf(count));
                    Intent intent = new Intent(this, ImageFastResize.class);
                    intent.putParcelableArrayListExtra("arrayListUri", mSelectedImages);
                    intent.putStringArrayListExtra("list", originalSizes);
                    startActivity(intent);
                }
            });
        });
        executors.shutdown();
    }
    /**
     * Rebuilds the top strip from scratch, one view per image, and highlights the image at pos.
     */
    public void loadLogoITems() {

        LinearLayout layout = findViewById(R.id.LoadImages);
        layout.removeAllViews();
        for (int i = 0; i < mSelectedImages.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.item_image_adapter, layout, false);
            view.setLayoutParams(new RelativeLayout.LayoutParams(480, 480));
            ImageView imageView = view.findViewById(R.id.grid_image);
            TextView textView = view.findViewById(R.id.grid_text);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(400, 400));

            Button button = findViewById(R.id.resize);
            // The button and counter get the same text on every pass, from pos and the image
            // count.
            button.setText("Resize " + (pos + 1) + "/" + mSelectedImages.size());
            TextView textView1 = findViewById(R.id.count);
            textView1.setText((pos + 1) + "/" + mSelectedImages.size());

            // Memory and disk caches are skipped so a replaced file is read fresh. After a save
            // the image comes from the output file, but its label is still the original size.
            Glide.with(this).load(mSelectedImages.get(i).toString()).apply(new RequestOptions().transform(new RoundedCorners(60)).error(R.drawable.place_holder_gallery).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
            if (pos == i)
                imageView.setForeground(getDrawable(R.drawable.imageedit));

            textView.setText(compressedImages.get(i).get(1));
            int finalI = i;
            // A tap makes this image current: uri and fields come from its entry, newDimen shows
            // its last result, and the seek bar is set from its stored percent or 100.
            imageView.setOnClickListener(view1 -> {

                uri = Uri.fromFile(new File(compressedImages.get(finalI).get(0)));
                original.setText(compressedImages.get(finalI).get(1));
                newDimen.setText("");
                pos = finalI;

                editHeight.setText(compressedImages.get(finalI).get(2));
                editWidth.setText(compressedImages.get(finalI).get(3));
                newDimen.setText(images.get(finalI));
                images.get(finalI).equals("");
                if (!compressedImages.get(finalI).get(4).equals(""))
                    seekBar.setProgress(Integer.parseInt(compressedImages.get(finalI).get(4)));
                else
                    seekBar.setProgress(100);
                spinner();
                // The strip is rebuilt so the highlight moves to the tapped image.
                loadLogoITems();
            });
            layout.addView(view);

        }
    }
    /**
     * Rebuilds the lower strip from thumbs, one view per saved result labelled with its "h*w";
     * only single resizes call it, not batch mode.
     */
    public void loadThumbs() {
        LinearLayout layout = findViewById(R.id.LoadThumbs);
        layout.removeAllViews();
        for (int i = 0; i < thumbs.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.item_thumbs, layout, false);
            view.setLayoutParams(new RelativeLayout.LayoutParams(280, 280));
            ImageView imageView = view.findViewById(R.id.grid_image);
            TextView textView = view.findViewById(R.id.grid_text);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(200, 200));

            Glide.with(this).load(thumbs.get(i).get(0)).apply(new RequestOptions().transform(new RoundedCorners(60)).error(R.drawable.place_holder_gallery).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);

            textView.setText(thumbs.get(i).get(1));
            layout.addView(view);

        }
    }
}
