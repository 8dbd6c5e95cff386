/*
 * Shows a list of saved image paths in a RecyclerView, each as a rounded thumbnail with its pixel
 * dimensions and approximate file size. Tapping a thumbnail, or choosing Open in the options
 * dialog, goes through performItemClick. That method either opens ShareImageActivity at once or
 * asks the interstitial helper to show an ad and opens the activity from the helper's callback.
 * Delete removes the file from storage and, only when that reports success, drops the entry from
 * the list and notifies the RecyclerView. The adapter keeps the caller's ArrayList by reference,
 * so removals change the caller's list too.
 */
package com.example.photoresizer.adepter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.photoresizer.R;
import com.example.photoresizer.activity.CrashlyticsTracker;
import com.example.photoresizer.activity.InterstitialAdsHelper;
import com.example.photoresizer.activity.ShareImageActivity;
import com.example.photoresizer.view.CustomTextView;
import com.example.photoresizer.view.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecyclerSavePhotoAdapter extends RecyclerView.Adapter<RecyclerSavePhotoAdapter.ViewHolder> {

    Context context;
    /**
     * Each entry is parsed with Uri.parse, and its path part is used as a local file path for
     * sizing, sharing and deletion.
     */
    ArrayList<String> uriInfoList;
    Typeface ttf;
    SharedPreferences prefs;
    /**
     * Used only from performItemClick, when ads are not disabled in preferences and a connected
     * network is found.
     */
    InterstitialAdsHelper mInterstitialAdsHelper =null;

    public RecyclerSavePhotoAdapter(Activity activity, ArrayList<String> arrayList, InterstitialAdsHelper interstitialAdsHelper) {
        this.context = activity;
        this.uriInfoList = arrayList;
        this.mInterstitialAdsHelper = interstitialAdsHelper;
        // Read on every click for the isAdsDisabled flag.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.ttf = ImageUtils.getTextTypeface(context);
    }

    public int getItemCount() {
        return this.uriInfoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton btnViewImage;
        ImageView viewImage;
        TextView txt_size;

        public ViewHolder(View v) {
            super(v);
            this.viewImage = v.findViewById(R.id.imageView);
            this.txt_size = v.findViewById(R.id.txt_size);
            this.btnViewImage = v.findViewById(R.id.btnViewImage);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Decodes only the image bounds through inJustDecodeBounds, so no pixel memory is allocated,
     * and takes the byte count from the file length. For example, a 1920x1080 file of 2,621,440
     * bytes gives 2621440 / 1048576 = 2.5 and shows "1920*1080px (~2.5MB)".
     */
    private void setImmageSize(Uri uri, TextView textView) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File imgFileData = new File(uri.getPath());
            BitmapFactory.decodeFile(imgFileData.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            long length = imgFileData.length();
            // The thresholds use strict greater-than, so exactly 1024 bytes falls through to the
            // dimensions-only text, and exactly 1048576 bytes shows as "~1024KB".
            if (length > 1048576) {
                float imageMb = length / 1048576.0F;
                // The pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints
                // as 1.5.
                DecimalFormat df = new DecimalFormat("##.##");
                textView.setText(imageWidth + "*" + imageHeight + "px (" + "~" + df.format(imageMb) + "MB)");
            } else if (length > 1024) {
                float imageKb = length / 1024.0F;
                DecimalFormat df = new DecimalFormat("##.##");
                textView.setText(imageWidth + "*" + imageHeight + "px (" + "~" + df.format(imageKb) + "KB)");
            } else {
                textView.setText(imageWidth + "*" + imageHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Binds one row: it loads the thumbnail, fills the size label and wires both click targets
     * with the position at bind time.
     */
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.txt_size.setTypeface(this.ttf);
        viewHolder.btnViewImage.setBackgroundResource(R.drawable.options);
        Uri uri = Uri.parse(this.uriInfoList.get(position));
        // With both caches off, every bind decodes the file again, so a file changed under the
        // same path shows its new content. 60 is the corner radius in pixels, and the placeholder
        // drawable appears when loading fails.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(60))
                .error(R.drawable.place_holder_gallery)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(this.context).load(uri.toString()).apply(options).into(viewHolder.viewImage);

        // get the filesize
        File file = new File(uri.toString());
        // The size is computed only for an existing file. Otherwise "---" is written, which also
        // replaces any text a recycled holder still carried.
        if (file.exists()) {
            setImmageSize(uri, viewHolder.txt_size);
        } else {
            viewHolder.txt_size.setText("---");
        }

        // Both listeners capture the bind-time position, which is why removeAt also notifies the
        // rows after a removal so they are rebound with their shifted positions.
        viewHolder.btnViewImage.setOnClickListener(view -> showOptionsDialog(position));
        viewHolder.viewImage.setOnClickListener(v -> performItemClick(position));
    }

    /**
     * The ad is skipped when isAdsDisabled is true or no connected network exists. Otherwise the
     * activity starts only from the helper's performAction callback.
     */
    private void performItemClick(final int position) {
        // handle the click
        if (prefs.getBoolean("isAdsDisabled", false) || !isNetworkAvailable(context)) {
            launchActivity(position);
        } else {
            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    launchActivity(position);
                }
            });
        }
    }

    private void launchActivity(int position) {
        Intent shareImageIntent = new Intent(context, ShareImageActivity.class);
        // The share screen receives the item's URI as the intent data.
        shareImageIntent.setData(Uri.parse(this.uriInfoList.get(position)));
        context.startActivity(shareImageIntent);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Builds a title-less dialog offering Open, Delete and Cancel for one row, and each of the
     * three dismisses the dialog.
     */
    private void showOptionsDialog(final int position) {
        final Dialog dialog = new Dialog(context);
        // Window.FEATURE_NO_TITLE must be requested before setContentView, or the
        // call throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);

        dialog.findViewById(R.id.open).setOnClickListener(v -> {
            // The dialog is dismissed right after this call, even though the activity launch may
            // still be waiting on the ad callback.
            performItemClick(position);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // remove the current selected image
                if (deleteFile(Uri.parse(uriInfoList.get(position)))) {
                    removeAt(position);
                }
                dialog.dismiss();

            }
        });
        CustomTextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // The enter and exit animation comes from the window attributes, set here before show().
        window.getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Tries up to three deletions: first the given path, then the canonical path if the file still
     * exists, then Context.deleteFile when the file's parent is the app's files directory. The
     * result is that of the last attempt made. An exception shows an error toast and returns the
     * value reached so far; a null URI path fails at once and returns false.
     */
    private boolean deleteFile(Uri uri) {
        boolean deleted = false;
        try {
            File file = new File(uri.getPath());
            deleted = file.delete();
            try {
                if (file.exists()) {
                    try {
                        // getCanonicalFile resolves symbolic links and relative segments, so this
                        // attempt targets the real file when the plain path did not remove it.
                        deleted = file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        CrashlyticsTracker.report(e, "Exception");
                    }
                    if (file.exists() && context.getFilesDir().equals(file.getParentFile())) {
                        // Context.deleteFile only removes files by name in the app's private files
                        // directory, so it is tried only for a file that lies there.
                        deleted = context.getApplicationContext().deleteFile(file.getName());
                    }
                }
                // Sent after every attempt that did not throw, whether or not it deleted anything,
                // so the media scanner rechecks the path and can drop the removed file from its
                // index.
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                CrashlyticsTracker.report(e, "Exception");
            }
        } catch (Exception e2) {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            CrashlyticsTracker.report(e2, "Exception");
        }
        return deleted;
    }

    /**
     * Removes the entry and reports both the removal and a change from this position onward, so
     * later rows rebind their click listeners with their new positions. The new list size is
     * passed as the item count.
     */
    public void removeAt(int position) {
        this.uriInfoList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.uriInfoList.size());
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that exists but does not report
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
