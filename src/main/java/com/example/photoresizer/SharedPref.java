package com.example.photoresizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the feature chosen on the main screen; getChoice() is "" until one is set.
 */
public class SharedPref {

    private final SharedPreferences prefs;

    public SharedPref(Context context) {
        prefs = context.getSharedPreferences("photoResizer", Context.MODE_PRIVATE);
    }

    public String getChoice() {
        return prefs.getString("choice", "");
    }

    public void setChoice(String choice) {
        // apply() writes to disk in the background, but getChoice() sees the new value at once in
        // this process.
        prefs.edit().putString("choice", choice).apply();
    }
}
