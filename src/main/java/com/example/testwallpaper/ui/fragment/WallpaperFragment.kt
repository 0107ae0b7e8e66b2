/*
 * Shows a two-column grid of wallpapers fetched through a view model, and opens a details screen
 * when one is tapped. Once the view exists, a main-thread handler waits 600 ms, then shows a
 * non-cancelable progress dialog and asks the view model for wallpapers, passing a key taken from
 * the hosting MainActivity. The observer closes the dialog on success or error and loads a
 * non-empty result into the adapter. The fragment is also the adapter's click callback, so
 * wallpapersList is shared: the observer replaces it, and invoke sends it to DetailsActivity.
 * onDestroyView cancels the pending post and closes the dialog.
 */
package com.example.testwallpaper.ui.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.R
import com.example.testwallpaper.common.WallpaperViewModel
import com.example.testwallpaper.common.WallpapersListAdapter
import com.example.testwallpaper.data.api.apiUtils.Status
import com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse
import com.example.testwallpaper.data.api.responseModel.Wallpaper
import com.example.testwallpaper.ui.activity.DetailsActivity
import com.example.testwallpaper.ui.activity.MainActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WallpaperFragment() : Fragment(),
    Function1<Wallpaper, Unit> {
    /**
     * The observer replaces this list whenever a result is non-empty, and invoke reads it for the
     * intent extras, so it should match what the adapter shows.
     */
    private var wallpapersList = mutableListOf<Wallpaper>()
    /**
     * The adapter starts with the empty list; later results reach it through setWallpapersList.
     */
    private val wallpapersListAdapter = WallpapersListAdapter(wallpapersList, this)
    var progress: ProgressDialog? = null
    /**
     * The handler uses the main looper, so the delayed block runs on the UI thread, where the
     * dialog can be shown.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val wallpapersViewModel: WallpaperViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_wallpaper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.txt_share).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text = "Krishna Wallpaper"
        requireView().findViewById<AppCompatImageView>(R.id.img_back).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.recyclerview_wallpaper)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_wallpaper)?.layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_wallpaper)?.adapter =
            wallpapersListAdapter

        // Show the progress dialog and request the wallpapers after a short delay
        handler.postDelayed({
            // The delayed block can run after the fragment has left its activity, so the dialog is
            // shown and the request made only while attached.
            if (activity != null && isAdded) {
                progress = ProgressDialog(activity)
                progress?.setCancelable(false)
                progress?.setIndeterminate(false)
                progress?.setMessage("Working...")
                progress?.show()
                wallpapersViewModel.getWallpaper(
                    "creative Krishna Wallpaper",
                    requireActivity(),
                    (activity as MainActivity).getKey1()
                )
            }
        }, 600)
        // The observer is tied to viewLifecycleOwner, so it stops when this view is destroyed and
        // a recreated view registers again.
        setUpObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed request and its dialog belong to this view; a view made again posts its own.
        handler.removeCallbacksAndMessages(null)
        progress?.dismiss()
    }

    private fun setUpObserver() {
        wallpapersViewModel.getWallpaperResponse.observe(
            viewLifecycleOwner,
            Observer {
                // LOADING and any other status go to the empty branch and leave the dialog
                // showing.
                when (it.status) {
                    Status.SUCCESS -> {
                        progress?.dismiss()
                        val getWallpaperResponse: GetWallpaperResponse? = it.data
                        if (getWallpaperResponse == null) return@Observer
                        // A null or empty data list keeps the grid that is already shown.
                        getWallpaperResponse.data?.let { it1 ->
                            if (it1.isNotEmpty()) {
                                wallpapersList = getWallpaperResponse.data as MutableList<Wallpaper>
                                wallpapersListAdapter.setWallpapersList(wallpapersList)
                                wallpapersListAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    Status.ERROR -> {
                        progress?.dismiss()
                        Toast.makeText(requireActivity(), it.message, Toast.LENGTH_LONG).show()
                    }
                    else -> {}
                }
            }
        )
    }

    override fun invoke(wallpaper: Wallpaper) {
        val intent = Intent(context, DetailsActivity::class.java)
        // The intent carries the whole list plus the tapped item's index, so DetailsActivity gets
        // every wallpaper and a starting position; indexOf gives -1 if the item is not in the
        // current list.
        intent.putParcelableArrayListExtra("wallpaper_list", wallpapersList as ArrayList<out Parcelable>)
        intent.putExtra("is_from","wallpaper")
        intent.putExtra("wallpaper_list_position",wallpapersList.indexOf(wallpaper))
        startActivity(intent)
        // The slide animation applies to the activity just started, so this call must come after
        // startActivity.
        requireActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }
}
