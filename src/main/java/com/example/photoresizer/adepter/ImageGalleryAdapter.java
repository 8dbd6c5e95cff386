/*
 * Fills the picker grid with one image thumbnail per URI, a selection overlay and size labels.
 * Selection state comes from the hosting ImagePickerActivity, so the context passed in must be
 * that activity. A thumbnail is reloaded only when the holder's cached URI differs. The overlay
 * and the labels are recomputed on every call, from the image bounds and the file length read from
 * the URI's path.
 */
package com.example.photoresizer.adepter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.photoresizer.R;
import com.example.photoresizer.activity.CrashlyticsTracker;
import com.example.photoresizer.activity.ImagePickerActivity;
import com.example.photoresizer.view.CustomTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ImageGalleryAdapter extends ArrayAdapter<Uri> {

    Context context;
    public ImageGalleryAdapter(Context context, List<Uri> images) {
        super(context, 0, images);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params declared on the item's XML root
            // are not applied.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Uri imgUri = getItem(position);
        // The cast throws ClassCastException for any context other than ImagePickerActivity.
        boolean isSelected = ((ImagePickerActivity) context).containsImage(imgUri);
        // The instanceof check also skips this step when the layout has no root view, since null
        // is never an instance. Setting or clearing the foreground resets recycled rows too.
        if (holder.root instanceof RelativeLayout){
            holder.mThumbnail.setForeground(isSelected ? ResourcesCompat.getDrawable(context.getResources(),R.drawable.select,null): null);
        }
        // Skips the Glide request when this holder already shows the same URI. holder.uri is set
        // after the request so the next call can compare against it.
        if (holder.uri == null || !holder.uri.equals(imgUri)) {
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(60))
                    .error(R.drawable.place_holder_gallery)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context)
                    .load(imgUri.toString())
                    .apply(options)
                    .into(holder.mThumbnail);
            holder.uri = imgUri;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            File originalImageFile = new File(imgUri.getPath());
            BitmapFactory.decodeFile(originalImageFile.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Decoding reports a negative size when the file is not a readable image; the gray
            // overlay then marks it, with no labels.
            if (imageWidth < 0 || imageHeight < 0) {
                holder.gray_image.setVisibility(View.VISIBLE);
                holder.txt_Size.setText("");
                holder.txt_Res.setText("");
            } else {
                holder.gray_image.setVisibility(View.GONE);
                final long fSize = originalImageFile.length();
                // Above 1,048,576 bytes the size is shown in MB with up to two decimals; for
                // example, 2,621,440 bytes gives '2.5MB'. Above 1024 bytes it is shown in KB the
                // same way; for example, 1,536 bytes gives '1.5KB'.
                if (fSize > (1024 * 1024)) {
                    String size = new DecimalFormat("##.##").format((float) fSize / (1024 * 1024)) + "MB";
                    String res = imageWidth+"*"+imageHeight;
                    // The resolution text goes into txt_Size and the size text goes into txt_Res.
                    holder.txt_Size.setText(res);
                    holder.txt_Res.setText(size);
                } else if (fSize > 1024) {
                    String size = new DecimalFormat("##.##").format((float) fSize / 1024) + "KB";
                    String res = imageWidth+"*"+imageHeight;
                    holder.txt_Size.setText(res);
                    holder.txt_Res.setText(size);
                } else {
                        // Files of 1024 bytes or less show only the resolution.
                        String res = imageWidth+"*"+imageHeight+"px";
                        holder.txt_Size.setText(res);
                        holder.txt_Res.setText("");
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsTracker.report(e, "Exception");

        }
        return convertView;
    }

    /**
     * Caches the row's views and the URI last loaded into mThumbnail, which getView compares
     * against to avoid reloading.
     */
    class ViewHolder {

        ImageView gray_image;
        ImageView mThumbnail;
        RelativeLayout root;
        CustomTextView txt_Res, txt_Size;
        Uri uri;

        public ViewHolder(View convertView) {
            root = convertView.findViewById(R.id.root);
            mThumbnail = convertView.findViewById(R.id.thumbnail_image);
            gray_image = convertView.findViewById(R.id.gray_image);
            txt_Size = convertView.findViewById(R.id.txt_Size);
            txt_Res = convertView.findViewById(R.id.txt_res);
        }
    }


}
