/*
 * Both constructors end in the two-argument one. Passing BOLD with the shared app font makes
 * Android derive a bold face, faking bold when the font has none.
 */
package com.example.photoresizer.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A header TextView drawn in the app font, in bold.
 */
public class HeaderTextView extends AppCompatTextView {

    public HeaderTextView(Context context) {
        this(context, null);
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ImageUtils.getTextTypeface(context), Typeface.BOLD);
    }
}
