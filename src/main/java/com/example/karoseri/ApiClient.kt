package com.example.karoseri

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var service: ApiService? = null

    /**
     * One Retrofit service for the whole app. The base URL is the base_url_api string, so the
     * backend's address is a setting. Callbacks are posted to the main thread, where the screens
     * update their views.
     */
    fun getInstance(): ApiService {
        return service ?: Retrofit.Builder()
            .baseUrl(KaroseriApp.getContext().getString(R.string.base_url_api))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
            .also { service = it }
    }
}
