/*
 * Declares the suspend calls the repository makes, each returning Retrofit's Response so callers
 * can check the status code and read the error body.
 */
package com.example.testwallpaper.data.api

import com.example.testwallpaper.data.api.responseModel.GetSubCategoryResponse
import com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import retrofit2.Response

interface ApiHelper {

    suspend fun getWallpaper(category: String, dec: String, key: String): Response<GetWallpaperResponse>

    /**
     * Same wallpaper call without a category filter.
     */
    suspend fun getWallpaper(dec: String, key: String): Response<GetWallpaperResponse>

    suspend fun getCategory(key: String, category: String): Response<GetSubCategoryResponse>

    suspend fun getSubCategory(mainCategory: String, subCategory: String, key: String): Response<GetSubCategoryResponse>

    /**
     * Takes a full request URL.
     */
    suspend fun getAnimatedSticker(url: String): Response<ArrayList<StickerPacksItem>>
}
