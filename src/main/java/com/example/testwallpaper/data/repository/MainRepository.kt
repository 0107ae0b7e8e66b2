/*
 * Passes every data request straight to the injected ApiHelper, with the same arguments in the
 * same order. It returns the raw Retrofit Response, so callers must check the status and read the
 * body themselves. Every method is a suspend function and must be called from a coroutine.
 */
package com.example.testwallpaper.data.repository

import com.example.testwallpaper.data.api.ApiHelper
import com.example.testwallpaper.data.api.responseModel.GetSubCategoryResponse
import com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import javax.inject.Inject
import retrofit2.Response

class MainRepository @Inject constructor(private val apiHelper: ApiHelper) {

    /**
     * The two getWallpaper overloads differ only in whether a category is sent along with dec and
     * key.
     */
    suspend fun getWallpaper(category:String,dec:String,key:String) : Response<GetWallpaperResponse> = apiHelper.getWallpaper(category,dec,key)

    suspend fun getWallpaper(dec:String,key:String) : Response<GetWallpaperResponse> = apiHelper.getWallpaper(dec,key)

    suspend fun getCategory(key:String,category:String) : Response<GetSubCategoryResponse> = apiHelper.getCategory(key,category)

    suspend fun getSubCategory(mainCategory:String,subCategory:String,key : String) : Response<GetSubCategoryResponse> = apiHelper.getSubCategory(mainCategory,subCategory,key)

    suspend fun getAnimatedSticker(url:String) : Response<ArrayList<StickerPacksItem>> = apiHelper.getAnimatedSticker(url)
    
}
