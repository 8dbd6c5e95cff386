/*
 * Backs a list of image folders from a map of folder names to URIs. Each row shows the folder's
 * first image as a rounded thumbnail, the folder name and an item count. The key order is copied
 * once in the constructor, so position i keeps meaning the same folder. That order follows the
 * HashMap's iteration order, and keys added to the map later are not shown.
 */
package com.example.photoresizer.adepter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.photoresizer.R;
import com.example.photoresizer.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryFolderAdapter extends BaseAdapter {
    List<String> foldersName = null;
    HashMap<String, List<Uri>> hashMap = null;
    private Context mContext;

    public GalleryFolderAdapter(Context context, HashMap<String, List<Uri>> folders) {
        mContext = context;
        hashMap = folders;
        foldersName = new ArrayList(hashMap.keySet());
    }

    public int getCount() {
        return foldersName.size();
    }

    public Object getItem(int position) {
        return hashMap.get(foldersName.get(position));
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell folders apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View row;
        // Inflates a new row only when there is none to reuse, and keeps its views in a ViewHolder
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            row = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_folder, parent, false);
            holder = new ViewHolder();
            holder.imageView = row.findViewById(R.id.grid_image);
            holder.txtView = row.findViewById(R.id.grid_text);
            holder.txtCount = row.findViewById(R.id.grid_text_count);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        // The cast expects each map value to be an ArrayList with at least one URI; the first URI
        // is used as the cover.
        Uri uri = (Uri) ((ArrayList) getItem(position)).get(0);
        String fName = foldersName.get(position);
        // These options skip Glide's memory and disk caches, so each bind loads the image again.
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(60))
                .error(R.drawable.place_holder_gallery)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(mContext)
                .load(uri.toString())
                .apply(options)
                .into(holder.imageView);

        holder.txtView.setText(fName);
        // The count text is the list size followed by ' items'; for example, 12 URIs gives '12
        // items'.
        holder.txtCount.setText(String.valueOf(hashMap.get(fName).size())+ " items");
        return row;
    }

    public class ViewHolder {
        ImageView imageView;
        CustomTextView txtCount;
        CustomTextView txtView;
    }
}
