/*
 * Forwards every ApiHelper call unchanged to the Retrofit ApiService, adding no handling of its
 * own; the @Inject constructor lets a DI container build it, though WallpaperViewModel builds it
 * by hand.
 */
package com.example.testwallpaper.data.api

import javax.inject.Inject

class ApiHelperImpl @Inject constructor(private val apiService: ApiService) : ApiHelper {

    override suspend fun getWallpaper(category: String, dec: String, key: String) = apiService.getWallpaper(category, dec, key)

    override suspend fun getWallpaper(dec: String, key: String) = apiService.getWallpaper(dec, key)

    override suspend fun getCategory(key: String, category: String) = apiService.getCategory(key, category)

    override suspend fun getSubCategory(mainCategory: String, subCategory: String, key: String) = apiService.getSubCategory(mainCategory, subCategory, key)

    override suspend fun getAnimatedSticker(url: String) = apiService.getAnimatedSticker(url)
}
