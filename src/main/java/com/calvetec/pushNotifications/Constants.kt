/*
 * Icon resource and tap-target activity for shown push notifications; both start unset.
 */
package com.calvetec.pushNotifications

object Constants {
    var FCM_ICON: Int = 0
    var FCM_TARGET_ACTIVITY: Class<*>? = null
}
