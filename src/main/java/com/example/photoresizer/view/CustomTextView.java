/*
 * Both constructors end in the two-argument one used by XML inflation, which applies the font that
 * ImageUtils loads once and caches.
 */
package com.example.photoresizer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn in the app font.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ImageUtils.getTextTypeface(context));
    }
}
