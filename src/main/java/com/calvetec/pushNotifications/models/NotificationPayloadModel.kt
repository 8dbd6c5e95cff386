/*
 * Holds one notification's id and data, filled by Gson from the JSON keys of the same names.
 */
package com.calvetec.pushNotifications.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NotificationPayloadModel(
    @SerializedName("id")
    @Expose
    var id: String = "",

    @SerializedName("data")
    @Expose
    var data: String = ""
)
