/*
 * Handles the result of a review-info request. On success it launches the in-app review flow on
 * the given context and chains ReviewCompleteListener to log completion. The context must be an
 * Activity for the cast to hold. On failure it only logs.
 */
package com.calvetec.pushNotifications

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

internal class ReviewFlowListener(
    private val context: Context,
    private val manager: ReviewManager,
) : OnCompleteListener<ReviewInfo> {

    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            manager.launchReviewFlow(context as Activity, reviewInfo)
                .addOnCompleteListener(ReviewCompleteListener)
        } else {
            Log.d("inAppreview", "checkForNotis: failed")
        }
    }
}
