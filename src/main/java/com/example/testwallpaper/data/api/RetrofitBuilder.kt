/*
 * Builds one Retrofit instance on first access to the object and exposes its ApiService.
 */
package com.example.testwallpaper.data.api

import com.example.testwallpaper.WallApp
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(WallApp.getServer() + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
