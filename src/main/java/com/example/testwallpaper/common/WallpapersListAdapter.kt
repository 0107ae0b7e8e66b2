/*
 * Shows each wallpaper's large image in a grid cell through Glide and hands the tapped item to the
 * listener; the class is open so the GIF and DP grids reuse it.
 */
package com.example.testwallpaper.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.testwallpaper.R
import com.example.testwallpaper.data.api.responseModel.Wallpaper

/**
 * A grid of wallpaper images; a tap hands the item to the listener.
 */
open class WallpapersListAdapter(
    private var wallpapersList: List<Wallpaper>,
    private val listener: (Wallpaper) -> Unit
) : RecyclerView.Adapter<WallpapersListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: AppCompatImageView = itemView.findViewById(R.id.image)
    }

    fun setWallpapersList(wallpapersList: List<Wallpaper>) {
        // Replaces the list only; rows change once the caller notifies the adapter.
        this.wallpapersList = wallpapersList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wallpaper = wallpapersList[position]
        // A recycled cell gets the new image, as Glide replaces any earlier load into the same
        // view.
        Glide.with(holder.itemView.context).load(wallpaper.wallpaper_large).into(holder.image)
        // The listener gets the item captured at bind time.
        holder.itemView.setOnClickListener { listener.invoke(wallpaper) }
    }

    /**
     * The count follows whatever list was last set.
     */
    override fun getItemCount(): Int = wallpapersList.size
}
