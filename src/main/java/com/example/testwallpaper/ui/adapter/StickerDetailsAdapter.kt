/*
 * Shows one pack's stickers in a grid, each cell loading its address through Glide tied to the
 * given activity, so loads stop with that activity.
 */
package com.example.testwallpaper.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.testwallpaper.R

/**
 * The grid of one pack's stickers, loaded from their addresses.
 */
class StickerDetailsAdapter(
    stickerType: String,
    packName: String?,
    private val stickers: ArrayList<String>,
    private val activity: Activity
) : RecyclerView.Adapter<StickerDetailsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: AppCompatImageView = itemView.findViewById(R.id.image)
    }

    /**
     * Reuses the wallpaper grid's item_image cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The string goes to Glide as given, so it must be a full address or path that Glide can
        // load.
        Glide.with(activity).load(stickers[position]).into(holder.image)
    }

    override fun getItemCount(): Int = stickers.size
}
