/*
 * Wallpapers from the JSON "data" array, null when the field is missing.
 */
package com.example.testwallpaper.data.api.responseModel

data class GetWallpaperResponse(val data: List<Wallpaper>? = null)
