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
 * Binds sticker packs to rows that show name, downloads, size and up to four preview images.
 */
class AnimatedListAdapter(var mContext: Context, var pack: ArrayList<StickerPacksItem>, baseUrl: String) : RecyclerView.Adapter<AnimatedListAdapter.ViewHolder>() {

    var stickerPack: ArrayList<StickerPacksItem>
    var context: Context

    var url: String

    /**
     * Initialize the dataset of the Adapter.
     *
     */
    init {
        stickerPack = pack
        context = mContext
        url = baseUrl
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.rv_sticker_name)
        var txtSize: AppCompatTextView = itemView.findViewById(R.id.txt_size)
        var txtDownload: AppCompatTextView = itemView.findViewById(R.id.txt_dounload)
        var imone:ImageView = itemView.findViewById(R.id.sticker_one)
        var imtwo:ImageView = itemView.findViewById(R.id.sticker_two)
        var imthree:ImageView = itemView.findViewById(R.id.sticker_three)
        var imfour:ImageView = itemView.findViewById(R.id.sticker_four)
        var relativeLayout:RelativeLayout = itemView.findViewById(R.id.card_view)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view.
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.list_item_animated_sticker, viewGroup, false)
        return ViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.name.setText(stickerPack[position].name)
        viewHolder.txtDownload.setText(stickerPack[position].downloads)
        viewHolder.txtSize.setText(stickerPack[position].size)

        // Previews fill slots in list order. For example, a pack with 2 stickers loads only imone
        // and imtwo and clears the other two slots, which a recycled row may still hold.
        val stickList = stickerPack.get(position).getStickers()
        if(!stickList.isEmpty()){
            getAnimatedImage(stickList[0].getImageFile(),viewHolder.imone)
        }
        else Glide.with(context).clear(viewHolder.imone)

        if(stickList.size>=2)
        {
            getAnimatedImage(stickList[1].getImageFile(),viewHolder.imtwo)
        }
        else Glide.with(context).clear(viewHolder.imtwo)

        if(stickList.size>=3)
        {
            getAnimatedImage(stickList[2].getImageFile(),viewHolder.imthree)
        }
        else Glide.with(context).clear(viewHolder.imthree)

        if(stickList.size>=4)
        {
            getAnimatedImage(stickList[3].getImageFile(),viewHolder.imfour)
        }
        else Glide.with(context).clear(viewHolder.imfour)

        // Only packs with five or more stickers get a click listener that opens the details
        // screen; a recycled row of a smaller pack loses the one it had.
        if(stickList.size>=5)
        {

            viewHolder.relativeLayout.setOnClickListener {

                val intent = Intent(context, StickerDetailsActivity::class.java)
                // adapterPosition is read at click time, so the pack matches the row's current
                // position rather than the one captured at bind.
                intent.putExtra("stickerpack", stickerPack[viewHolder.adapterPosition])
                intent.putExtra("sticker_type", "animated")
                context.startActivity(intent)
                (context as FragmentActivity).overridePendingTransition(R.anim.left_in, R.anim.left_out)

            }
        }
        else viewHolder.relativeLayout.setOnClickListener(null)
    }
    private fun getAnimatedImage(imageFile:String,imageView: ImageView) {
        // The image address is the base url, then "/uploads/webp/", then the file. For example,
        // base B and file a.webp give B/uploads/webp/a.webp.
        Glide.with(context)
            .load(url + "/uploads/webp/" + imageFile)
            .into(imageView)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return stickerPack.size
    }

}
