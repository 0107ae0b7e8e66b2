/*
 * Gson puts the JSON "sticker_packs" array here; the field stays null when the array is absent.
 */
package com.example.testwallpaper.data.api.responseModel

import com.google.gson.annotations.SerializedName

data class GetSubCategoryResponse(
    @SerializedName("sticker_packs") var stickerPacks: ArrayList<StickerPacksItem>? = null
)
