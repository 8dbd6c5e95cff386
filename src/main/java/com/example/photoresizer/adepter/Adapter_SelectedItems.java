/*
 * Shows thumbnails of the chosen image URIs in a RecyclerView and reports taps on each item's
 * close icon to an AdapterListener. onBindView loads the URI with Glide and stores it as the close
 * icon's tag. The click handler is set once per holder and reads that tag back, so a recycled
 * holder reports the URI it was last bound to.
 */
package com.example.photoresizer.adepter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.photoresizer.R;

public class Adapter_SelectedItems extends BaseRecyclerViewAdapter<Uri, Adapter_SelectedItems.SelectedPhotoHolder> {
    AdapterListener listener;
    Context imagePickerActivity;

    /**
     * Must be set before any close icon is tapped, because the click handler calls listener
     * directly.
     */
    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public Adapter_SelectedItems(Context context) {
        super(context);
        imagePickerActivity = context;
    }

    @Override
    public void onBindView(SelectedPhotoHolder holder, int position) {
        Uri path = getItem(position);
        // A failed load shows the no_image drawable, and dontAnimate turns off Glide's transition
        // animation for these thumbnails.
        Glide.with(imagePickerActivity).load(path.toString()).dontAnimate().centerCrop().error(R.drawable.no_image).into(holder.selected_photo);
        holder.iv_close.setTag(path);
    }

    @Override
    public SelectedPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPhotoHolder(LayoutInflater.from(getContext()).inflate(R.layout.picker_list_item_selected_thumbnail, parent, false));
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        ImageView iv_close;
        ImageView selected_photo;

        public SelectedPhotoHolder(View view) {
            super(view);
            selected_photo = view.findViewById(R.id.selected_photo);
            iv_close = view.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.removeImage((Uri) view.getTag());
                }
            });
        }
    }

    public interface AdapterListener {
        void removeImage(Uri uri);
    }
}
