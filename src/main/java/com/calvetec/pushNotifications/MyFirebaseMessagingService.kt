/*
 * Turns push data into system notifications, both for messages Firebase delivers and for ones
 * fetched from the server when the app opens. Either route wraps each message as a
 * NotificationPayloadModel of its id plus its data as JSON text, and hands a list to
 * SetNotificationDataRunnable with a renderer and a Context. Rendering needs setUp first, which
 * stores the title and message and makes the channel. A render method or the picture task then
 * calls show, which reads those fields. A rating notification's tap intent carries a flag that
 * checkForNotis answers with the in-app review flow.
 */
package com.calvetec.pushNotifications

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.calvetec.pushNotifications.apiclient.APIClient
import com.calvetec.pushNotifications.apiclient.APIInterface
import com.calvetec.pushNotifications.models.NotificationPayloadModel
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.URL
import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Data keys of a message: notificationType (O, R, Z, else a picture), title, message, image (picture URL).
 * Renders use the Context passed in: the instance may not be attached to one.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Every render on this instance shares these fields, and show reads them. Each message's setUp
     * must therefore come right before its render, or show uses the previous message's title and
     * text.
     */
    private var title: String? = null
    private var text: String? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The data map becomes JSON text, the same shape a fetched payload carries, so pushed and
        // fetched messages go through one path.
        val payload = NotificationPayloadModel(remoteMessage.messageId, JSONObject(remoteMessage.data).toString())
        // Runs at once on the calling thread rather than being posted, with the service as both
        // renderer and Context.
        SetNotificationDataRunnable(this, this, arrayListOf(payload)).run()
    }

    fun jsonToBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        for (key in json.keys()) {
            bundle.putString(key, json.getString(key))
        }
        return bundle
    }

    fun setUp(context: Context, bundle: Bundle) {
        title = bundle.getString("title")
        text = bundle.getString("message")
        // Made on every setUp under the same id that show posts to, so the channel exists before
        // the first notification.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName("Notifications").build())
    }

    fun renderOneBezelNotification(context: Context, bundle: Bundle) {
        show(context, NotificationCompat.BigTextStyle().bigText(text), false)
    }

    fun renderZeroBezelNotification(context: Context, bundle: Bundle) {
        show(context, null, false)
    }

    fun renderRatingNotification(context: Context, bundle: Bundle) {
        show(context, null, true)
    }

    /**
     * Returned unstarted, so the caller must execute it. The download runs in doInBackground and
     * the notification is built in onPostExecute.
     */
    fun generatePictureStyleNotification(context: Context, bundle: Bundle): AsyncTask<Void, Void, Bitmap?> =
        object : AsyncTask<Void, Void, Bitmap?>() {
            // A failed download or an undecodable image leaves the bitmap null, and onPostExecute
            // still shows the notification.
            override fun doInBackground(vararg params: Void?): Bitmap? = try {
                URL(bundle.getString("image")).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }

            override fun onPostExecute(result: Bitmap?) {
                // Reloads title and text from this bundle, because other messages rendered during
                // the download may have overwritten the shared fields.
                setUp(context, bundle)
                show(context, NotificationCompat.BigPictureStyle().bigPicture(result), false)
            }
        }

    private fun show(context: Context, style: NotificationCompat.Style?, rating: Boolean) {
        // nextId lives in the companion, so ids run 0, 1, 2 across all instances until the process
        // restarts. The id is also the PendingIntent request code. With a shared code and equal
        // intents, FLAG_UPDATE_CURRENT would let a later notification rewrite an earlier one's
        // extras, such as dropping its rating flag.
        val id = nextId++
        val intent = Intent(context, Constants.FCM_TARGET_ACTIVITY)
        if (rating) intent.putExtra(RATING, true)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(Constants.FCM_ICON)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(style)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    companion object {
        private const val CHANNEL_ID = "notifications"
        private const val RATING = "rating"
        private var nextId = 0

        @JvmStatic
        fun checkForNotis(activity: Activity) {
            // The topic is the package name, so one topic message reaches every device where this
            // app has subscribed.
            val packageName = activity.packageName
            FirebaseMessaging.getInstance().subscribeToTopic(packageName)
                .addOnCompleteListener(TopicSubscribeListener(packageName))
            APIClient.getClient().create(APIInterface::class.java).getNotifications(packageName)
                .enqueue(object : Callback<ArrayList<NotificationPayloadModel>> {
                    override fun onResponse(call: Call<ArrayList<NotificationPayloadModel>>,
                                            response: Response<ArrayList<NotificationPayloadModel>>) {
                        val list = response.body() ?: return
                        // A constructed service has no base Context, so the activity is passed in
                        // as the Context.
                        Handler(Looper.getMainLooper())
                            .post(SetNotificationDataRunnable(MyFirebaseMessagingService(), activity, list))
                    }

                    override fun onFailure(call: Call<ArrayList<NotificationPayloadModel>>, t: Throwable) {
                        Log.d("FirebaseMessageService", "checkForNotis: ${t.message}")
                    }
                })
            // This is the flag show puts on rating notifications' tap intents, so opening one of
            // them starts the review flow.
            if (activity.intent.getBooleanExtra(RATING, false)) {
                val manager = ReviewManagerFactory.create(activity)
                manager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(activity, manager))
            }
        }
    }
}
