/*
 * Declares the Retrofit call that fetches a package's notifications, with packageName sent as the
 * package_id query parameter.
 */
package com.calvetec.pushNotifications.apiclient

import com.calvetec.pushNotifications.models.NotificationPayloadModel
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface APIInterface {

    @GET("notifications/?")
    fun getNotifications(@Query("package_id") packageName: String) : Call<ArrayList<NotificationPayloadModel>>
}
