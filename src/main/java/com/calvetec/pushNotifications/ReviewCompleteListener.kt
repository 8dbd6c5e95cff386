/*
 * Logs a debug line once the in-app review flow task completes, whether it succeeded or not.
 */
package com.calvetec.pushNotifications

import android.util.Log

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

internal object ReviewCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Log.d("main", "inAppreview: completed")
    }
}
