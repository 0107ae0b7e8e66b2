/*
 * Declares the HTTP GET endpoints for Retrofit; each @Query parameter is appended to the query
 * string, and the body is parsed by the Gson converter.
 */
package com.example.testwallpaper.data.api

import com.example.testwallpaper.data.api.responseModel.GetSubCategoryResponse
import com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * Sends category, dec and key as query parameters, as in ?category=x&dec=1&key=k.
     */
    @GET("api/wallpapers")
    suspend fun getWallpaper(@Query("category") category: String, @Query("dec") dec: String, @Query("key") key: String): Response<GetWallpaperResponse>

    /**
     * Same path with no category parameter.
     */
    @GET("api/wallpapers")
    suspend fun getWallpaper(@Query("dec") dec: String, @Query("key") key: String): Response<GetWallpaperResponse>

    @GET("api/category")
    suspend fun getCategory(@Query("key") key: String, @Query("category") category: String): Response<GetSubCategoryResponse>

    @GET("api/sub_category")
    suspend fun getSubCategory(@Query("main_category") mainCategory: String, @Query("sub_category") subCategory: String, @Query("key") key: String): Response<GetSubCategoryResponse>

    @GET
    suspend fun getAnimatedSticker(@Url url: String): Response<ArrayList<StickerPacksItem>>
}
