/*
 * Binds a list of image path strings to RecyclerView rows, showing each image with its pixel size
 * and file size and, on odd rows, the space saved compared with the row before it. Row buttons
 * lead into crop flows, into a resize callback on the hosting activity, or into
 * ShareImageActivity. The crop flow runs through a choice dialog, then a ratio list or a
 * width/height entry dialog, and ends in CropActivity or Image_Crop. An optional interstitial ad
 * can come before ShareImageActivity. While BatchResizeService runs, crop and resize are refused
 * with a wait dialog. A per-row flag array, shared by binding and updateItem, makes the savings
 * label animate once per request.
 */
package com.example.photoresizer.adepter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.photoresizer.R;
import com.example.photoresizer.SharedPref;
import com.example.photoresizer.activity.CrashlyticsTracker;
import com.example.photoresizer.activity.CropActivity;
import com.example.photoresizer.activity.Image_Crop;
import com.example.photoresizer.activity.InterstitialAdsHelper;
import com.example.photoresizer.activity.ShareImageActivity;
import com.example.photoresizer.interfaces.OnGetResizeImage;
import com.example.photoresizer.service.BatchResizeService;
import com.example.photoresizer.view.CustomTextView;
import com.example.photoresizer.view.HeaderTextView;
import com.example.photoresizer.view.ImageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecyclerPhotoAdapter extends RecyclerView.Adapter<RecyclerPhotoAdapter.ViewHolder> {
    /**
     * Image location strings read by position throughout; the constructor sizes showSaved from
     * this list's length at that moment.
     */
    ArrayList<String> uriInfoList;
    Context context;
    String[] cropOptionsArr, ratioNameArr, persentageDimnsArr, keepRatioArr, resizeWHArr;
    OnGetResizeImage getResize;
    InterstitialAdsHelper mInterstitialAdsHelper = null;
    Typeface ttf;
    SharedPreferences prefs;
    Animation zoomOut, zoomIn;
    AnimationSet animationSet;
    SharedPreferences.Editor editor;
    float mScreenWidth;
    /**
     * One flag per row: true means the next bind of that odd row plays the savings animation,
     * after which setSaveSize clears it.
     */
    boolean showSaved[];

    /**
     * Looks up the row's views once per holder, so binding only sets values and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout lay_crop, lay_resize;
        TextView txt_size, txtsavesize, txtSaved;
        ImageButton btnViewImage;

        public ViewHolder(View itemview) {
            super(itemview);
            imageView = itemview.findViewById(R.id.imageView);
            lay_crop = itemview.findViewById(R.id.lay_crop);
            lay_resize = itemview.findViewById(R.id.lay_resize);
            txt_size = itemview.findViewById(R.id.txt_size);
            txtsavesize = itemview.findViewById(R.id.txtsavesize);
            txtSaved = itemview.findViewById(R.id.txtSaved);
            btnViewImage = itemview.findViewById(R.id.btnViewImage);
        }
    }

    /**
     * The activity must implement OnGetResizeImage, or the cast below throws ClassCastException;
     * showSaved gets no slots for rows added after construction.
     */
    public RecyclerPhotoAdapter(Activity mActivity, ArrayList<String> uriArr, InterstitialAdsHelper ad) {
        this.context = mActivity;
        this.uriInfoList = uriArr;
        showSaved = new boolean[uriArr.size()];
        getResize = (OnGetResizeImage) mActivity;

        cropOptionsArr = new String[]{
                mActivity.getResources().getString(R.string.no_restriction),
                mActivity.getResources().getString(R.string.aspect_ratio),
                mActivity.getResources().getString(R.string.output_size)};

        // The custom entry must stay at index 6, because showCropDialog treats item 6 of the ratio
        // list as the custom-ratio choice.
        ratioNameArr = new String[]{"1:1", "2:3", "3:4", "4:3", "9:16", "16:9", mActivity.getResources().getString(R.string.custom)};
        persentageDimnsArr = new String[]{"25%", "40%", "50%", "75%", mActivity.getResources().getString(R.string.custom)};

        mInterstitialAdsHelper = ad;
        ttf = ImageUtils.getTextTypeface(mActivity);

        prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        editor = prefs.edit();

        // The screen width in pixels is used only to choose between the two preset lists below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;

        // Every row starts armed, so its first bind plays the savings animation.
        for (int i = 0; i < showSaved.length; i++) {
            showSaved[i] = true;
        }

        // Screens up to 720 px wide get shorter preset lists without the largest entries, such as
        // the 1920, 2550 and 3072-wide sizes.
        if (mScreenWidth <= 720) {
            keepRatioArr = new String[]{"128", "256", "512", "720", "851", "1024", "1080", "1280", mActivity.getResources().getString(R.string.custom)};
            resizeWHArr = new String[]{"1080 * 1080", "851 * 315", "1080 * 1920", "1920 * 1080", "1280 * 720", "720 * 1280", "1920 * 1024",
                    "1500 * 500", mActivity.getResources().getString(R.string.custom)};
        } else {
            keepRatioArr = new String[]{"256", "512", "720", "851", "1024", "1080", "1280", "1920", "2550", "1500", mActivity.getResources().getString(R.string.custom)};
            resizeWHArr = new String[]{"1080 * 1080", "851 * 315", "1080 * 1920", "1920 * 1080", "1280 * 720", "720 * 1280", "1920 * 1024",
                    "2550 * 3300", "1500 * 500", "3072 * 1920", mActivity.getResources().getString(R.string.custom)};
        }

        // The pivot is the view's top-left corner (0,0 relative to itself), so the label grows out
        // from that corner over the first 500 ms.
        zoomIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        zoomIn.setFillAfter(false);
        zoomIn.setDuration(500);
        // Starts 1500 ms into the set, so the label stays fully shown for about a second and then
        // shrinks back to zero over 500 ms, 2000 ms in all.
        zoomOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        zoomOut.setFillAfter(true);
        zoomOut.setStartOffset(1500);
        zoomOut.setDuration(500);
        // Passing true makes both children share the set's interpolator; fillAfter keeps the set's
        // final transformation after it ends.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(zoomIn);
        animationSet.addAnimation(zoomOut);
        animationSet.setFillAfter(true);
    }

    @Override
    public int getItemCount() {
        return uriInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled holder is only rebound to the same
     * position; onCreateViewHolder ignores the type and inflates one layout for all rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_quotes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.txt_size.setTypeface(ttf);
        holder.txtsavesize.setTypeface(ttf);
        holder.txtSaved.setTypeface(ttf);

        Uri mUri = Uri.parse(uriInfoList.get(position));

        // Both Glide caches are bypassed, so each bind reads the file again and shows current
        // content for the same path; a load error shows the thump drawable.
        Glide.with(context).load(mUri.toString())
                .error(R.drawable.thump)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.imageView);

        // The click listeners below capture this File and act only while it exists.
        final File mFile = new File(mUri.toString());
        if (mFile.exists()) {
            setImageSize(mUri, holder.txt_size);
            // odd positions hold the resized copy of the preceding original
            if (position % 2 != 0) {
                Uri originalUri = Uri.parse(uriInfoList.get(position - 1));
                setSaveSize(originalUri, mUri, holder.txtSaved, holder.txtsavesize, position);
            }
        } else {
            // A missing file shows "---", and this bind leaves the savings labels as they were.
            holder.txt_size.setText("---");
        }

        // Tapping the saved percentage replays the pop-in and pop-out of the detailed savings
        // label.
        holder.txtSaved.setOnClickListener(view -> holder.txtsavesize.startAnimation(animationSet));

        // position is the value from bind time; before reading, the bound check tests it again
        // against the list's current size in case rows were removed since.
        holder.lay_crop.setOnClickListener(view -> {
            if (isMyServiceRunning(BatchResizeService.class)) {
                waitRunningDialog();
            } else {
                if (mFile.exists() && position <= uriInfoList.size() - 1) {
                    showCropDialog(context, position, Uri.parse(uriInfoList.get(position)), "cropOption");
                }
            }
        });

        // Resize is handed to the host activity through OnGetResizeImage instead of opening a
        // dialog here.
        holder.lay_resize.setOnClickListener(view -> {
            if (isMyServiceRunning(BatchResizeService.class)) {
                waitRunningDialog();
            } else {
                if (mFile.exists() && position <= uriInfoList.size() - 1) {
                    getResize.getResize(position, Uri.parse(uriInfoList.get(position)));
                }
            }
        });

        // Only one of the two actions is shown, depending on the saved choice. Any value other
        // than "resize" hides resize and shows crop.
        if (new SharedPref(context).getChoice().equals("resize")) {
            holder.lay_crop.setVisibility(View.GONE);
            holder.lay_resize.setVisibility(View.VISIBLE);
        } else {
            holder.lay_resize.setVisibility(View.GONE);
            holder.lay_crop.setVisibility(View.VISIBLE);
        }
        // Opens the image in ShareImageActivity, possibly after an interstitial ad.
        holder.btnViewImage.setOnClickListener(view -> {
            if (mFile.exists() && position <= uriInfoList.size() - 1) {
                performItemClick(position);
            }
        });
    }

    /**
     * Re-arms the one-shot animation and rebinds the row; position must be below the list size at
     * construction, since showSaved is never resized.
     */
    public void updateItem(int position) {
        showSaved[position] = true;
        notifyItemChanged(position);
    }

    /**
     * An ad is tried only when the "isAdsDisabled" preference is false (its default) and a network
     * is connected; launchActivity then runs from the helper's callback, otherwise it runs at
     * once.
     */
    private void performItemClick(int position) {
        if (!prefs.getBoolean("isAdsDisabled", false) && isNetworkAvailable(context)) {
            mInterstitialAdsHelper.showInterstitialAd(new InterstitialAdsHelper.ActionListener() {
                @Override
                public void performAction() {
                    launchActivity(position);
                }
            });
        } else launchActivity(position);
    }

    /**
     * The row's image string becomes the intent data.
     */
    private void launchActivity(int position) {
        Intent intent = new Intent(context, ShareImageActivity.class);
        intent.setData(Uri.parse(uriInfoList.get(position)));
        context.startActivity(intent);
    }

    /**
     * valueOfPosition carries a ratio or size string such as "16:9" or "800:600", and positionIs
     * the row; adjectsize is true only when the string came from the output-size dialog.
     */
    private void callActivity(Context context, int pos, Uri imageUri, String strValue, boolean isAdjustSize) {
        Intent mIntent_1 = new Intent(this.context, CropActivity.class);
        mIntent_1.putExtra("valueOfPosition", strValue);
        mIntent_1.putExtra("positionIs", pos);
        mIntent_1.putExtra("adjectsize", isAdjustSize);
        mIntent_1.setData(imageUri);
        context.startActivity(mIntent_1);
    }

    /**
     * Uses the same extras but opens Image_Crop; it is called only for the no-restriction choice,
     * with "NoRestriction".
     */
    private void callActivity2(Context context, int pos, Uri imageUri, String strValue, boolean isAdjustSize) {
        Intent mIntent_1 = new Intent(this.context, Image_Crop.class);
        mIntent_1.putExtra("valueOfPosition", strValue);
        mIntent_1.putExtra("positionIs", pos);
        mIntent_1.putExtra("adjectsize", isAdjustSize);
        mIntent_1.setData(Uri.parse(imageUri.toString()));
        context.startActivity(mIntent_1);
    }

    /**
     * With opt "cropOption" the dialog lists three crop modes; any other value lists the ratios,
     * which the dialog reaches by calling itself with "ratioOption".
     */
    private void showCropDialog(final Context context, final int position, final Uri mUri, String opt) {
        Dialog dialog1 = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.crop_dialog);
        dialog1.setCancelable(true);

        ArrayAdapter<String> cropAdepter;
        ListView lv = dialog1.findViewById(R.id.listView);

        if (opt.equals("cropOption")) {
            HeaderTextView txt_d = dialog1.findViewById(R.id.txt_header);
            txt_d.setText(context.getResources().getString(R.string.crop_title));
            cropAdepter = new ArrayAdapter<>(context, R.layout.item_dialog, R.id.txt_noRestriction, cropOptionsArr);
        } else {
            HeaderTextView txt_d = dialog1.findViewById(R.id.txt_header);
            txt_d.setText(context.getResources().getString(R.string.ratio_title));
            cropAdepter = new ArrayAdapter<>(context, R.layout.item_dialog, R.id.txt_noRestriction, ratioNameArr);
        }
        lv.setAdapter(cropAdepter);
        lv.setOnItemClickListener((parent, view, pos, id) -> {
            if (opt.equals("cropOption")) {
                // Indexes follow cropOptionsArr: 0 no restriction, 1 aspect ratio, 2 output size.
                if (pos == 0) {
                    callActivity2(context, position, mUri, "NoRestriction", false);
                } else if (pos == 1) {
                    showCropDialog(context, position, mUri, "ratioOption");
                } else {
                    showImageOutputDialog(position, mUri, "Size");
                }
            } else if (pos == 6) {
                showImageOutputDialog(position, mUri, "RatioSize");
            } else {
                String strValue = ratioNameArr[pos];
                callActivity(context, position, mUri, strValue, false);
            }
            // The next dialog or activity is started first, and then this dialog closes, whatever
            // was picked.
            dialog1.dismiss();
        });
        // The window animation is set before show(); the layout params and the dim flag are
        // applied after it.
        dialog1.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog1.show();
        dialog1.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(dialog1));
        dialog1.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * With dialogopt "Size" the user enters an output width and height capped at the image's size;
     * any other value asks for a free x:y ratio.
     */
    private void showImageOutputDialog(int position, Uri mUri, final String dialogopt) {
        Dialog customDialog2 = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog2.setContentView(R.layout.cropsize_dialog);
        customDialog2.setCancelable(true);

        // The one-element array lets the anonymous watchers and the click listener reach the error
        // view.
        final CustomTextView[] txtError = new CustomTextView[1];
        // inJustDecodeBounds reads only the image dimensions without decoding pixels; the file
        // comes from the list entry at position, not from mUri.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Uri mUri1 = Uri.parse(uriInfoList.get(position));
        File mFile = new File(mUri1.getPath());
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        final EditText ed_width = customDialog2.findViewById(R.id.editWidth);
        final EditText ed_height = customDialog2.findViewById(R.id.editHeight);
        txtError[0] = customDialog2.findViewById(R.id.txtError);

        ed_width.setTypeface(ttf);
        ed_height.setTypeface(ttf);
        txtError[0].setTypeface(ttf);
        Button btn_ok = customDialog2.findViewById(R.id.btn_ok);
        btn_ok.setTypeface(ttf);
        if (dialogopt.equals("Size")) {
            HeaderTextView txt = customDialog2.findViewById(R.id.txt_header);
            txt.setText(context.getResources().getString(R.string.crop_title1));
            ed_width.setHint(context.getResources().getString(R.string.txt_Width));
            ed_height.setHint(context.getResources().getString(R.string.txt_Height));
        } else {
            HeaderTextView txt = customDialog2.findViewById(R.id.txt_header);
            txt.setText(context.getResources().getString(R.string.ratio_title1));
            ed_width.setHint(context.getResources().getString(R.string.xRatio1));
            ed_height.setHint(context.getResources().getString(R.string.yRatio1));
        }

        // Any edit hides the error from the last attempt; the height field below does the same.
        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtError[0].setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ed_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtError[0].setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields must be filled; otherwise the first empty one, width checked
                    // first, gets its own message.
                    if (!ed_width.getText().toString().equals("") && !ed_height.getText().toString().equals("")) {
                        String strValue;
                        int imageWidth_user = Integer.parseInt(ed_width.getText().toString());
                        int imageHeight_user = Integer.parseInt(ed_height.getText().toString());
                        // Size mode rejects values larger than the original, checking width first.
                        // For a 1200*800 image, 1500*600 shows error_size1 with 1200, while
                        // 1000*600 sends "1000:600" with adjectsize true.
                        if (dialogopt.equals("Size")) {
                            if (imageWidth_user > imageWidth) {

                                txtError[0].setVisibility(View.VISIBLE);
                                if (dialogopt.equals("Size")) {
                                    txtError[0].setText(context.getResources().getString(R.string.error_size1) + " " + imageWidth);
                                }
                            } else if (imageHeight_user > imageHeight) {
                                txtError[0].setVisibility(View.VISIBLE);
                                if (dialogopt.equals("Size")) {
                                    txtError[0].setText(context.getResources().getString(R.string.error_size2) + " " + imageHeight);
                                }
                            } else {
                                txtError[0].setVisibility(View.GONE);
                                strValue = String.valueOf(imageWidth_user) + ":" + String.valueOf(imageHeight_user);
                                if (dialogopt.equals("Size")) {
                                    callActivity(context, position, mUri, strValue, true);
                                } else {
                                    callActivity(context, position, mUri, strValue, false);
                                }
                                customDialog2.dismiss();
                            }
                        } else {
                            // Ratio mode has no bound: entering 5 and 4 sends "5:4" with
                            // adjectsize false.
                            txtError[0].setVisibility(View.GONE);
                            strValue = String.valueOf(imageWidth_user) + ":" + String.valueOf(imageHeight_user);
                            if (dialogopt.equals("Size")) {
                                callActivity(context, position, mUri, strValue, true);
                            } else {
                                callActivity(context, position, mUri, strValue, false);
                            }
                            customDialog2.dismiss();
                        }
                    } else if (ed_width.getText().toString().equals("")) {
                        txtError[0].setVisibility(View.VISIBLE);
                        if (dialogopt.equals("Size")) {
                            txtError[0].setText(context.getResources().getString(R.string.emptyWidth));
                        } else {
                            txtError[0].setText(context.getResources().getString(R.string.emptyXRatio_hint));
                        }
                    } else {
                        txtError[0].setVisibility(View.VISIBLE);
                        if (dialogopt.equals("Size")) {
                            txtError[0].setText(context.getResources().getString(R.string.emptyHeight));
                        } else {
                            txtError[0].setText(context.getResources().getString(R.string.emptyYratio_hint));
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    CrashlyticsTracker.report(e, "Exception");
                }
            }
        });
        customDialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        customDialog2.show();
        customDialog2.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(customDialog2));
        customDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows width*height in px plus an approximate size, using 1048576 bytes per MB and 1024 per
     * KB. A 3000*2000 file of 2,500,000 bytes reads "3000*2000px (~2.38MB)", and files of 1024
     * bytes or less show dimensions only; any failure is reported and leaves the old text in
     * place.
     */
    private void setImageSize(Uri mUri, TextView mTextview) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File mFile = new File(mUri.getPath());
            BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            long length = mFile.length();
            if (length > 1048576) {
                mTextview.setText(imageWidth + "*" + imageHeight + "px" + " " + "(~" + new DecimalFormat("##.##").format(length / 1048576f) + "MB)");
            } else if (length > 1024) {
                mTextview.setText(imageWidth + "*" + imageHeight + "px" + " " + "(~" + new DecimalFormat("##.##").format(length / 1024f) + "KB)");
            } else
                mTextview.setText(imageWidth + "*" + imageHeight + "px");
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Compares the file lengths of the original and its resized copy. For 2,000,000 and 500,000
     * bytes it saves 1,500,000 bytes, so the short label shows "75% " plus the saved string and
     * the detailed label shows about 1.43MB (1,500,000/1,048,576).
     */
    private void setSaveSize(Uri originalUri, Uri resizedUri, TextView txtSaved, final TextView txtSaveSize, int position) {
        try {
            File mFile1 = new File(originalUri.getPath());
            File mFile2 = new File(resizedUri.getPath());
            long file1_size = mFile1.length();
            long file2_size = mFile2.length();
            long saveSize_in_byte, saveSize_in_percent;
            saveSize_in_byte = file1_size - file2_size;
            // Long division gives a whole percent; a zero-length original divides by zero, and the
            // ArithmeticException is caught and reported below.
            saveSize_in_percent = (saveSize_in_byte * 100) / file1_size;
            // A result of 0 or less, where the copy is not smaller, hides both savings labels.
            if (saveSize_in_percent > 0 && saveSize_in_percent < 100) {
                txtSaved.setText(new DecimalFormat("##.##").format(saveSize_in_percent) + "% " + context.getResources().getString(R.string.saved));

                if (saveSize_in_byte > 1048576) {
                    txtSaveSize.setText(context.getResources().getString(R.string.tinyText) +
                            " " + new DecimalFormat("##.##").format(saveSize_in_percent) + "%" + " (" +
                            context.getResources().getString(R.string.saved) +
                            " ~" + new DecimalFormat("##.##").format(saveSize_in_byte / 1048576f) + "MB)");
                } else {
                    txtSaveSize.setText(context.getResources().getString(R.string.tinyText) +
                            " " + new DecimalFormat("##.##").format(saveSize_in_percent) + "%" + " (" +
                            context.getResources().getString(R.string.saved) +
                            " ~" + new DecimalFormat("##.##").format(saveSize_in_byte / 1024f) + "KB)");
                }
                txtSaved.setVisibility(View.VISIBLE);

                // The detailed label animates only on the first bind after construction or
                // updateItem, and clearing the flag stops scrolling from replaying it.
                if (showSaved[position]) {
                    txtSaveSize.startAnimation(animationSet);
                    showSaved[position] = false;
                }
            } else {
                txtSaved.setVisibility(View.GONE);
                txtSaveSize.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");
        }
    }

    /**
     * Compares the full class name with each running service the system reports, asking for up to
     * Integer.MAX_VALUE entries.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * This dialog only informs and has one dismiss button; the blocked crop or resize is not
     * resumed afterwards.
     */
    private void waitRunningDialog() {
        final Dialog customDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.running_dialog);
        customDialog.setCancelable(true);
        HeaderTextView txt_d = customDialog.findViewById(R.id.txt_header);
        txt_d.setText(context.getResources().getString(R.string.backendprocess_title));

        CustomTextView txtDes = customDialog.findViewById(R.id.txtDes);
        txtDes.setText(context.getResources().getString(R.string.waitDes));

        Button btn_ok = customDialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        customDialog.show();
        customDialog.getWindow().setAttributes(ImageUtils.getWindowLayoutparams(customDialog));
        customDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * A missing active network counts as unavailable, so the ad is skipped and the image opens
     * directly.
     */
    private boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
