/*
 * Supplies ViewPager pages that each show one image, loaded by Glide from index 0 of that page's
 * item list. instantiateItem creates a new ImageView, adds it to the container and returns it as
 * the page key. isViewFromObject compares by identity and destroyItem removes that same view, so
 * the key and the page must be the same object.
 */
package com.example.photoresizer.adepter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.photoresizer.R;

import java.util.ArrayList;

public class ImageCompressorAdapter extends PagerAdapter{

    private Context context;
    private ArrayList<ArrayList<String>> items;

    /**
     * Keeps the caller's list itself, so getCount follows that list. Changes made after the
     * adapter is set still need notifyDataSetChanged.
     */
    public ImageCompressorAdapter(Context context,ArrayList<ArrayList<String>> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(60))
                .error(R.drawable.place_holder_gallery)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(items.get(position).get(0))
                .apply(options)
                .into(view);
        container.addView(view);
        return view;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view==o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
