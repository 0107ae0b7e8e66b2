/*
 * Shows a three-column grid of DP images fetched through WallpaperViewModel and opens
 * DetailsActivity at the tapped item. When the view is made, a main-thread post delayed by 600 ms
 * shows a non-cancelable progress dialog and asks the view model for a fixed query, passing
 * MainActivity's getKey1 value. The observer from setUpObserver closes that dialog, then either
 * swaps the adapter's list or toasts the error. wallpapersList is shared by the observer and
 * invoke, so the position sent to DetailsActivity is the position shown in the grid.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.R
import com.example.testwallpaper.adapter.GifDPListAdapter
import com.example.testwallpaper.common.WallpaperViewModel
import com.example.testwallpaper.data.api.apiUtils.Status
import com.example.testwallpaper.data.api.responseModel.Wallpaper
import com.example.testwallpaper.ui.activity.DetailsActivity
import com.example.testwallpaper.ui.activity.MainActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DPFragment : Fragment(), (Wallpaper) -> Unit {


    /**
     * viewModels() scopes the view model to this fragment, so it outlives a rebuilt view but not
     * the fragment.
     */
    private val wallpapersViewModel: WallpaperViewModel by viewModels()
    var progress: ProgressDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private var wallpapersList: List<Wallpaper> = ArrayList()
    /**
     * Built at construction time from the empty list, with this fragment as the click callback, so
     * taps land in invoke.
     */
    private val adapter = GifDPListAdapter(wallpapersList, this@DPFragment)


    /**
     * Sends the whole list plus the index of the tapped item, so DetailsActivity can start on it.
     * indexOf gives the first equal item, or -1 if the item is not in the list.
     */
    override fun invoke(wallpaper: Wallpaper) {
        val intent = Intent(context, DetailsActivity::class.java)
        intent.putParcelableArrayListExtra(
            "wallpaper_list",
            wallpapersList as ArrayList<out Parcelable>
        )
        // Matches the value that FragmentDynamicWallpaper compares against to choose its rounded
        // image view.
        intent.putExtra("is_from", "dp")
        intent.putExtra("wallpaper_list_position", wallpapersList.indexOf(wallpaper))
        startActivity(intent)
        // Applies the slide animations to the activity start just above, so it must come after
        // startActivity.
        requireActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text = "Krishna DP Images"
        requireView().findViewById<AppCompatImageView>(R.id.img_back).visibility = View.GONE

        // Each lookup uses ?., so a layout without this id skips the setup instead of throwing.
        requireView().findViewById<RecyclerView>(R.id.recyclerview_dp)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_dp)?.layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_dp)?.adapter = adapter

        handler.postDelayed({
            // The post may run after the fragment is detached; without this check requireActivity
            // would throw and the dialog would show with nothing to close it.
            if (activity != null && isAdded) {
                // The dialog is made only here, so progress stays null until the post runs; the ?.
                // dismiss calls rely on that.
                progress = ProgressDialog(activity)
                progress!!.setCancelable(false)
                progress!!.isIndeterminate = false
                progress!!.setMessage("Working...")
                progress!!.show()

                // The cast throws ClassCastException unless the host activity is MainActivity.
                wallpapersViewModel.getWallpaper(
                    "creative kriahna dp",
                    requireActivity(),
                    (activity as MainActivity).getKey1()
                )
            }

        }, 600)
        // Registered at once with viewLifecycleOwner, before the delayed request is sent, and
        // removed automatically with the view.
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
            viewLifecycleOwner
        ) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    progress?.dismiss()
                    val responseList = resource.data
                    // A null response or an empty data list keeps the current grid; the dialog is
                    // still closed above.
                    if (responseList != null && !responseList.data.isNullOrEmpty()) {
                        wallpapersList = responseList.data
                        adapter.setWallpapersList(wallpapersList)
                        // A full refresh is used because the entire list is replaced.
                        adapter.notifyDataSetChanged()
                    }

                }

                Status.ERROR -> {
                    progress?.dismiss()
                    Toast.makeText(requireActivity(), resource.message, Toast.LENGTH_LONG)
                        .show()
                }

                else -> {}
            }
        }
    }

}
