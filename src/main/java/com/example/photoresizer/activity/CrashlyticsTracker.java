package com.example.photoresizer.activity;

import android.util.Log;

public class CrashlyticsTracker {

    /**
     * Logs only the throwable's text under the fixed tag "str"; the label argument is not used.
     */
    public static void report(Throwable e, String label) {
        Log.e("str", "" + e);
    }

}
