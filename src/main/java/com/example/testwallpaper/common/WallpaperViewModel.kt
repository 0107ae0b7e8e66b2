/*
 * Sends wallpaper and sticker pack requests through MainRepository and exposes each outcome as a
 * Resource in its own LiveData. Both requests share request, which sets LOADING at once and then
 * replaces it with the result from a coroutine in viewModelScope, so the call is cancelled when
 * the ViewModel is cleared.
 */
package com.example.testwallpaper.common

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.testwallpaper.data.api.ApiHelperImpl
import com.example.testwallpaper.data.api.RetrofitBuilder
import com.example.testwallpaper.data.api.apiUtils.Resource
import com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.data.repository.MainRepository
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * Made by the default ViewModel factory, so it builds its repository over the app's ApiHelper
 * itself. Each request posts LOADING, then SUCCESS with the body or ERROR with the server's message.
 */
class WallpaperViewModel : ViewModel() {

    private val mainRepository = MainRepository(ApiHelperImpl(RetrofitBuilder.apiService))

    val getWallpaperResponse = MutableLiveData<Resource<GetWallpaperResponse>>()
    val getAnimatedStickerResponse = MutableLiveData<Resource<ArrayList<StickerPacksItem>>>()

    /** Newest first ("1" asks the server for descending order). */
    fun getWallpaper(category: String, activity: Activity, key: String?) {
        // A null key is sent as an empty string.
        request(getWallpaperResponse) { mainRepository.getWallpaper(category, "1", key ?: "") }
    }

    fun getAnimatedSticker(activity: Activity, baseUrl: String, key: String?) {
        // The whole address, key included, is built here and passed as one URL.
        request(getAnimatedStickerResponse) { mainRepository.getAnimatedSticker("$baseUrl?key=$key") }
    }

    private fun <T> request(liveData: MutableLiveData<Resource<T>>, call: suspend () -> Response<T>) {
        // Set on the calling thread before the coroutine starts, so observers see LOADING first.
        liveData.value = Resource.loading()
        viewModelScope.launch {
            liveData.value = try {
                val response = call()
                if (response.isSuccessful) Resource.success(response.body())
                else Resource.error(errorMessage(response))
            } catch (e: Exception) {
                // Network and parsing failures end as ERROR with the exception's message, which
                // may be null.
                Resource.error(e.message)
            }
        }
    }

    private fun errorMessage(response: Response<*>): String = try {
        // An error body {"message":"bad key"} gives "bad key"; a missing, non-JSON or keyless body
        // falls back to the HTTP reason phrase.
        JSONObject(response.errorBody()!!.string()).getString("message")
    } catch (e: Exception) {
        response.message()
    }
}
