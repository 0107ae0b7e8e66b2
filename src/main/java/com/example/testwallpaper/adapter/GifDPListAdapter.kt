package com.example.testwallpaper.adapter

import com.example.testwallpaper.common.WallpapersListAdapter
import com.example.testwallpaper.data.api.responseModel.Wallpaper

/**
 * The DP and GIF grids: the same items as the wallpaper grid (Glide plays a GIF in place).
 */
class GifDPListAdapter(wallpapersList: List<Wallpaper>, listener: (Wallpaper) -> Unit) :
    WallpapersListAdapter(wallpapersList, listener)
