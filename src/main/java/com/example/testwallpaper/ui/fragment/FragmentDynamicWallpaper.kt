/*
 * Loads one wallpaper's large image into one of two image views with Glide. The constructor values
 * are written into the arguments in init, and setDetail reads them back after the view exists. The
 * "dp" kind selects the rounded DP view, and any other kind, or none, selects the plain view. The
 * listener runs only when Glide reports a loaded image.
 */
package com.example.testwallpaper.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.testwallpaper.R
import com.example.testwallpaper.data.api.responseModel.Wallpaper
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows a single wallpaper image and notifies the listener once it has loaded. The wallpaper and
 * its kind are kept in the arguments, so a page that the framework makes again (e.g. after
 * rotation) through the no-argument constructor still shows them.
 */
@AndroidEntryPoint
class FragmentDynamicWallpaper(wallpaper: Wallpaper? = null, isFrom: String? = null, val listener:() -> Unit = {}) :
    Fragment() {

    // When wallpaper is null, the arguments are left untouched, so arguments the framework
    // restored are kept.
    init {
        if (wallpaper != null) arguments = Bundle().apply { putParcelable("wallpaper", wallpaper); putString("is_from", isFrom) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dynamic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDetail()
    }

    /**
     * This method is used to set Detail of Wallpaper
     * into UI by using Glide
     */
    private fun setDetail() {
        // Read from the arguments, not the constructor values, so both construction paths behave
        // the same.
        val wallpaper = arguments?.getParcelable<Wallpaper>("wallpaper")
        val isFrom = arguments?.getString("is_from")
        // Without a wallpaper nothing is loaded and the listener is never called.
        if (wallpaper != null) {

            /**
             * set the Image Url of Wallpaper
             */
            val imageUrl = wallpaper.wallpaper_large
            var image: AppCompatImageView? = null
            /**
             * DP items use their own image view with rounded corners
             */
            if (isFrom.equals("dp")) {
                // Both views are toggled each time, so exactly one of them is visible.
                requireView().findViewById<AppCompatImageView>(R.id.imageDP).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.imageWallpaper).visibility = View.GONE
                image = requireView().findViewById(R.id.imageDP)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.imageWallpaper).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.imageDP).visibility = View.GONE
                image = requireView().findViewById(R.id.imageWallpaper)

            }
            // The crop runs before the rounding, so the 16-pixel corners are cut on the
            // already-cropped image.
            val requestOption = if (isFrom.equals("dp")) RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(16)
            ) else RequestOptions().centerCrop()


            Glide.with(requireContext())
                .load(imageUrl).apply(requestOption)
                .listener(object : RequestListener<Drawable> {

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                       listener.invoke()
                        // Returning false lets Glide still put the drawable into the image view.
                        return false

                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On failure the listener is not called; false leaves Glide's normal
                        // failure handling in place.
                        return false
                    }
                }).into(image)
        }

    }
}
