/*
 * Shows a list of animated sticker packs fetched through WallpaperViewModel. After a 600 ms delay,
 * onViewCreated shows a progress dialog and starts the request; the observer from setUpObserver
 * handles the answer. It keeps only animated packs, turns them into JSON and passes that to
 * GetStickers. The GetStickers callback calls setUpListLoaded, which rebuilds stickerPacks, stores
 * each pack's stickers and the whole list in Hawk, and swaps in a new adapter. invoke opens
 * DetailsActivity for a tapped pack.
 */
package com.example.testwallpaper.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.R
import com.example.testwallpaper.WallApp
import com.example.testwallpaper.common.GetStickers
import com.example.testwallpaper.common.WallpaperViewModel
import com.example.testwallpaper.data.api.apiUtils.Status
import com.example.testwallpaper.data.api.responseModel.GetSubCategoryResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.data.api.responseModel.StickersItem
import com.example.testwallpaper.ui.activity.DetailsActivity
import com.example.testwallpaper.ui.activity.MainActivity
import com.example.testwallpaper.ui.adapter.AnimatedListAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import dagger.hilt.android.AndroidEntryPoint
import java.util.stream.Collectors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class AnimatedFragment :Fragment(), (StickerPacksItem) -> Unit{
    private lateinit var adapter: AnimatedListAdapter
    var progress: ProgressDialog? = null
    /**
     * Bound to the main looper, so the delayed request runs on the UI thread and onDestroyView can
     * cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Given to the first adapter and sent to DetailsActivity from invoke.
     */
    private val stickerPackList: ArrayList<StickerPacksItem> = ArrayList()
    /**
     * Rebuilt by each setUpListLoaded call, shown by the adapter made there and saved under
     * "whatsapp_sticker_packs".
     */
    var stickerPacks: ArrayList<StickerPacksItem> = ArrayList()
    /**
     * Scratch buffer for a single pack: it is filled, stored through Hawk, then cleared before the
     * next pack.
     */
    var mStickers: ArrayList<StickersItem>? = ArrayList()
    /**
     * The same list instance is passed to every StickersItem built in setUpListLoaded.
     */
    var mEmojis: ArrayList<String>? = ArrayList()
    private val wallpapersViewModel: WallpaperViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_animated, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // permitAll drops every thread-policy check, so disk or network work on the main thread is
        // not flagged.
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
        )
        // Fresh lists on each view creation, so a recreated view does not carry data from an
        // earlier one.
        stickerPacks = ArrayList<StickerPacksItem>()
        mStickers = ArrayList<StickersItem>()
        mEmojis = ArrayList<String>()
        // Every sticker therefore carries exactly one emoji entry, an empty string.
        mEmojis!!.add("")
        // Starts with stickerPackList; setUpListLoaded later replaces this adapter with one over
        // stickerPacks.
        adapter = AnimatedListAdapter(requireActivity(), stickerPackList, WallApp().getAnimated())
        requireView().findViewById<AppCompatTextView>(R.id.txt_share).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text =
            "Krishna Animated Sticker"
        requireView().findViewById<AppCompatImageView>(R.id.img_back).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerview_animated)
            ?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_animated)?.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_animated)?.adapter = adapter
        handler.postDelayed({
            // By the time the 600 ms pass, the fragment may be detached, so nothing is shown or
            // requested then.
            if (activity != null && isAdded()) {
                progress = ProgressDialog(activity)
                progress?.setCancelable(false)
                progress?.setIndeterminate(false)
                progress?.setMessage("Working...")
                progress?.show()
                // The cast needs the host activity to be MainActivity; any other host throws
                // ClassCastException.
                wallpapersViewModel.getAnimatedSticker (
                    requireActivity(),
                    WallApp().getBaseUrl2(),
                    (activity as MainActivity).getKey2()
                )


            }
        }, 600)
        // Registered at once, before the delayed request fires, so the response is not missed; the
        // observer lives only as long as the view.
        setUpObserver()


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed request and its dialog belong to this view; a view made again posts its own.
        handler.removeCallbacksAndMessages(null)
        progress?.dismiss()
    }

    private fun setUpObserver() {

        wallpapersViewModel.getAnimatedStickerResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    progress?.dismiss()
                    // On null or empty data the dialog is closed and the list shown stays as it
                    // was.
                    if (it.data.isNullOrEmpty()) return@observe
                    Log.e("<><><>Animated ", Gson().toJson( it.data))

                    // Matching ignores case and treats null as false, so "TRUE" passes while
                    // "false" or a missing value drops the pack.
                    val filteredList =  it.data?.stream()
                        ?.filter { item ->item.animatedStickerPack.equals("true",true) }?.collect(
                        Collectors.toList())
                    // Wraps the filtered packs in one response object so Gson can turn them into a
                    // single JSON string for GetStickers.
                    var jsonObject=GetSubCategoryResponse(stickerPacks = filteredList as ArrayList<StickerPacksItem>)
                    GetStickers(
                        requireActivity(),
                        false,
                        object : GetStickers.Callbacks {
                            override fun onListLoaded(jsonResult: String?, jsonSwitch: Boolean) {
                               setUpListLoaded(jsonResult)

                            }
                        },  Gson().toJson(jsonObject)
                    ).execute()
                }
                // An error closes the dialog and shows the message from the response as a long
                // toast.
                Status.ERROR -> {
                    progress?.dismiss()
                    Toast.makeText(requireActivity(), it.message, Toast.LENGTH_LONG).show()
                }
                Status.LOADING -> {
                }

            }
        }
    }
    override fun invoke(wallpaper: StickerPacksItem) {

        val intent = Intent(context, DetailsActivity::class.java)
        intent.putParcelableArrayListExtra("wallpaper_list", stickerPackList)
        intent.putExtra("is_from", "gif")
        // indexOf returns -1 when the tapped pack is not an element of stickerPackList.
        intent.putExtra("wallpaper_list_position", stickerPackList.indexOf(wallpaper))
        startActivity(intent)
        // The slide animation is applied right after the start so it covers this transition.
        requireActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }

    /**
     * A null result skips everything except the final log. Packs are read from last to first, so
     * the JSON order A, B, C becomes C, B, A in stickerPacks.
     */
    fun setUpListLoaded( jsonResult:String?) {

        if (jsonResult != null) {
            try {
                try {
                    val json = JSONObject(
                        jsonResult
                    )
                    // optJSONArray gives null when "sticker_packs" is missing; packs.length() then
                    // throws, the outer catch takes it, and the adapter is not replaced.
                    val packs =
                        json.optJSONArray("sticker_packs")
                    Log.d("<><><>", "onListLoaded: " + packs.length())
                    // Counts packs added in this call; the loaded stickers go to stickerPacks at this index
                    var packIndex = 0
                    // Each answer is the whole list: it replaces the packs of an earlier one.
                    stickerPacks.clear()
                    // packIndex moves up while j moves down. Because the list was cleared and one
                    // pack is added per pass, packIndex always points at the pack just added.
                    for (j in packs.length() - 1 downTo 0) {
                        val pack =
                            packs.getJSONObject(j)
                        Log.d("<><><>", "onListLoaded: " + pack.getString("name"))
                        val stickerPack = StickerPacksItem()
                        stickerPack.identifier = pack.getInt("identifier")
                        stickerPack.name = pack.getString("name")

                        stickerPack.publisher = pack.getString("publisher")
                        // Keeps only the last path segment and changes spaces to underscores, e.g.
                        // "packs/icons/my tray.png?v=1" becomes "my_tray.png".
                        stickerPack.trayImageFile =
                            getLastBitFromUrl(pack.getString("tray_image_file")).replace(
                                " ",
                                "_"
                            )
                        // Every pack gets this fixed store link and an empty publisher email,
                        // whatever the JSON holds.
                        stickerPack.android_play_store_link =
                            "https://play.google.com/store/apps/details?id=com.example.stickerapp"
                        stickerPack.publisher_email = ""
                        // Optional keys are copied only when present; otherwise the pack keeps
                        // StickerPacksItem's defaults.
                        if (pack.has("publisher_website")) {
                            stickerPack.publisher_website =
                                pack.getString("publisher_website")
                        }
                        if (pack.has("privacy_policy_website")) {
                            stickerPack.privacy_policy_website =
                                pack.getString("privacy_policy_website")
                        }
                        if (pack.has("license_agreement_website")) {
                            stickerPack.license_agreement_website =
                                pack.getString("license_agreement_website")
                        }
                        // Set regardless of the JSON, since only animated packs were sent to
                        // GetStickers.
                        stickerPack.animatedStickerPack = "true"
                        if (pack.has("size")) {
                            stickerPack.size = pack.getString("size")
                        }
                        if (pack.has("downloads")) {
                            stickerPack.downloads = pack.getString("downloads")
                        }
                        stickerPacks.add(stickerPack)
                        // A missing "stickers" array throws JSONException. The inner catch ends
                        // the loop, keeps the packs built so far, and the adapter is still
                        // replaced.
                        val stickers = pack.getJSONArray("stickers")
                        for (k in 0 until stickers.length()) {
                            val sticker = stickers.getJSONObject(k)
                            // The name is cut to its last segment and every ".png" becomes
                            // ".webp", e.g. "s/one.png" gives "one.webp".
                            mStickers?.add(
                                StickersItem(
                                    mEmojis,
                                    getLastBitFromUrl(sticker.getString("image_file")).replace(
                                        ".png",
                                        ".webp"
                                    )
                                )
                            )
                        }
                        Log.d("<><><>", "onListLoaded: " + mStickers!!.size)

                        // The buffer is saved under the pack's identifier as a string. The pack's
                        // stickers are then read back from that key, with an empty list as
                        // default, before the buffer is cleared for the next pack.
                        Hawk.put(pack.getString("identifier"), mStickers)
                        stickerPacks[packIndex].stickers = Hawk.get(
                            pack.getString("identifier"),
                            ArrayList<StickersItem>()
                        )
                        mStickers!!.clear()
                        packIndex++
                    }
                    // The whole rebuilt list is saved under one fixed key, overwriting any earlier
                    // value.
                    Hawk.put("whatsapp_sticker_packs", stickerPacks)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Runs even after a JSONException, so a partly parsed list is still shown.
                adapter = AnimatedListAdapter(requireActivity(), stickerPacks, WallApp().getAnimated())
                requireView().findViewById<RecyclerView>(R.id.recyclerview_animated).adapter = adapter


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("<><><>", "onListLoaded: " + stickerPacks.size)

    }


    private fun getLastBitFromUrl(url: String): String {
        return url.replaceFirst(".*/([^/?]+).*".toRegex(), "$1")
    }

}
