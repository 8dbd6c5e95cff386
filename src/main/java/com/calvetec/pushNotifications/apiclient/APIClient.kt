/*
 * Builds a Retrofit instance whose OkHttp client logs every request and response body and whose
 * Gson converter maps JSON to models; each getClient call builds a new one.
 */
package com.calvetec.pushNotifications.apiclient

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {

    companion object {

        fun getClient(): Retrofit {
            val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }

            val okClient = OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build()

            // The pushNotifications.baseUrl system property, when set, replaces the built-in
            // default base URL.
            return Retrofit.Builder()
                .baseUrl(System.getProperty("pushNotifications.baseUrl", "https://notifications.example/api/v0/"))
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
