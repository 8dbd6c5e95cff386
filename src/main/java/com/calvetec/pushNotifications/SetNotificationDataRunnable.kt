/*
 * Processes a list of notification payloads, skipping any whose id is already stored in the
 * "missedNotifications" preferences. Each new payload's JSON data becomes a Bundle, the icon and
 * target activity are resolved into the shared Constants, and rendering is scheduled on the main
 * thread. The notificationType key picks one-bezel, rating, zero-bezel or picture-style rendering
 * through the service. Each processed payload is then saved under its id.
 */
package com.calvetec.pushNotifications

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.calvetec.pushNotifications.models.NotificationPayloadModel

import java.util.ArrayList

import org.json.JSONObject

internal class SetNotificationDataRunnable(
        private val service: MyFirebaseMessagingService,
        private val context: Context,
        private val notificationList: ArrayList<NotificationPayloadModel>
) : Runnable {
    override fun run() {
        Log.d("FirebaseMessageService", "setNotificationData: called")
        val prefs = context.getSharedPreferences("missedNotifications", Context.MODE_PRIVATE)
        for (notification in notificationList) {
            // Notifications already stored by id have been shown before
            if (!prefs.contains(notification.id)) {

                // A malformed data string throws here, which ends the loop for all remaining
                // payloads.
                val bundle = service.jsonToBundle(JSONObject(notification.data))
                val info: ApplicationInfo = context.packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // When the manifest meta-data has FCM_ICON, it overrides the shared icon resource
                // id.
                if (info.metaData.containsKey("FCM_ICON")) {
                    Log.d("FirebaseMessageService", "FCM_ICON: ${info.metaData.get("FCM_ICON")}")
                    Constants.FCM_ICON = info.metaData.getInt("FCM_ICON")
                }
                // A payload's target_activity always wins. The manifest value is only a fallback
                // when no earlier payload has set a class, so one payload's target carries over to
                // later ones.
                if (bundle.containsKey("target_activity")) {
                    Constants.FCM_TARGET_ACTIVITY = Class.forName(bundle.getString("target_activity", ""))
                } else if (Constants.FCM_TARGET_ACTIVITY == null) {
                    Constants.FCM_TARGET_ACTIVITY = Class.forName(info.metaData.get("FCM_TARGET_ACTIVITY").toString())
                }
                service.setUp(context, bundle)
                // Rendering waits 1000 ms, but the id is recorded below right away, before the
                // notification is shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    when (bundle.getString("notificationType", "")) {
                        "O" -> {
                            service.setUp(context, bundle)
                            service.renderOneBezelNotification(context, bundle)
                        }
                        "R" -> {
                            service.setUp(context, bundle)
                            service.renderRatingNotification(context, bundle)
                        }
                        "Z" -> {
                            service.setUp(context, bundle)
                            service.renderZeroBezelNotification(context, bundle)
                        }
                        else -> {
                            Log.d("FirebaseMessageService", "onMessageReceived: in else part")
                            service.generatePictureStyleNotification(context, bundle).execute()
                        }
                    }
                }, 1000)
                prefs.edit().putString(notification.id, notification.data).apply()

            }
        }
    }
}
