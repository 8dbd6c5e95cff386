/*
 * Logs whether subscribing to the topic named by appName succeeded, choosing the message by the
 * task's success flag.
 */
package com.calvetec.pushNotifications

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class TopicSubscribeListener(private val appName: String) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        var msg = "subscribed to $appName"
        if (!task.isSuccessful) {
            msg = "not subscribed to $appName"
        }
        Log.d("FirebaseMessageService", msg)
    }
}
