/*
 * Binds each sticker pack to a row showing its name, download count, size and up to four sticker
 * previews loaded from url, and opens StickerDetailsActivity with the pack on a tap. The pack list
 * is read both at bind time and at tap time.
 */
package com.example.testwallpaper.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.testwallpaper.R
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.ui.activity.StickerDetailsActivity

/**
 * Binds the static sticker packs to rows with name, downloads, size and up to four previews; a tap
 * opens the pack.
 */
class StickerAdapter(var context: Context, var stickerPack: ArrayList<StickerPacksItem>, var url: String) :
    RecyclerView.Adapter<StickerAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.rv_sticker_name)
        var txtSize: AppCompatTextView = itemView.findViewById(R.id.txt_size)
        var txtDownload: AppCompatTextView = itemView.findViewById(R.id.txt_dounload)
        /**
         * Slot order follows the pack's sticker order, so the first sticker goes in sticker_one.
         */
        var previews: List<ImageView> = listOf(R.id.sticker_one, R.id.sticker_two, R.id.sticker_three, R.id.sticker_four)
            .map { itemView.findViewById<ImageView>(it) }
        var relativeLayout: RelativeLayout = itemView.findViewById(R.id.card_view)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_animated_sticker, viewGroup, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.name.text = stickerPack[position].name
        // downloads and size are shown as the server sent them.
        viewHolder.txtDownload.text = stickerPack[position].downloads
        viewHolder.txtSize.text = stickerPack[position].size
        // Static stickers are kept as .webp names but served as .png files. Slots past the pack's
        // stickers are cleared, as a recycled row may still hold another pack's.
        val stickers = stickerPack[position].getStickers()
        // A pack with two stickers fills slots 0 and 1 and clears slots 2 and 3; "a.webp" loads
        // url/uploads/png/a.png.
        viewHolder.previews.forEachIndexed { i, preview ->
            if (i < stickers.size) Glide.with(context)
                .load(url + "/uploads/png/" + stickers[i].getImageFile().replace(".webp", ".png"))
                .into(preview)
            else Glide.with(context).clear(preview)
        }
        viewHolder.relativeLayout.setOnClickListener {
            val intent = Intent(context, StickerDetailsActivity::class.java)
            // adapterPosition is read at tap time, so a row that has moved since binding still
            // opens its current pack.
            intent.putExtra("stickerpack", stickerPack[viewHolder.adapterPosition])
            // context must be a FragmentActivity, as the slide transition is set on it after
            // starting.
            context.startActivity(intent)
            (context as FragmentActivity).overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }

    override fun getItemCount(): Int = stickerPack.size
}
