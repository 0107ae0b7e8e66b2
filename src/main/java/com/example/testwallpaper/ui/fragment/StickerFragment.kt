/*
 * Shows a list of sticker packs fetched through the view model and turned into local pack data.
 * After a 600 ms delay the fragment shows a blocking progress dialog and asks the view model for
 * packs. The observer keeps only the packs whose animatedStickerPack is "false", serializes them,
 * and hands the JSON to GetStickers. Its callback feeds setUpListLoaded, which rebuilds
 * stickerPacks, saves each pack's stickers and the whole list with Hawk, and attaches a new
 * StickerAdapter. mStickers is a scratch buffer reused for every pack, and onDestroyView cancels
 * the pending request and its dialog.
 */
package com.example.testwallpaper.ui.fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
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
import com.example.testwallpaper.ui.activity.MainActivity
import com.example.testwallpaper.ui.adapter.StickerAdapter
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import dagger.hilt.android.AndroidEntryPoint

import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class StickerFragment : Fragment() {
    private val TAG = "Sticker Fragment"
    /**
     * Scoped to this fragment; its getAnimatedStickerResponse LiveData is the only source of pack
     * data for the list.
     */
    private val wallpapersViewModel: WallpaperViewModel by viewModels()
    var adapter: StickerAdapter? = null
    /**
     * Both storage permissions are requested together, under request code 1, when write permission
     * is missing.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    var progress: ProgressDialog? = null
    /**
     * Bound to the main looper so the delayed request can build and show the dialog on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    var stickerPacks = arrayListOf<StickerPacksItem>()
    /**
     * Filled with one pack's stickers at a time, saved, then cleared before the next pack.
     */
    var mStickers: ArrayList<StickersItem>? = arrayListOf()
    /**
     * The same list instance is handed to every StickersItem built, so all stickers share its
     * single entry.
     */
    var mEmojis: ArrayList<String>? = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_sticker, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.txt_share).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text ="Krishna WA Sticker"
        requireView().findViewById<AppCompatImageView>(R.id.img_back).visibility = View.GONE
        // The lists are recreated on every view creation, so a recreated view starts from empty
        // data until a response is parsed.
        stickerPacks = ArrayList()
        mStickers = ArrayList()
        mEmojis = ArrayList()
        mEmojis!!.add("")


        stickerPacks.sortWith { p1, p2 -> p1.cat_id!!.compareTo(p2.cat_id!!, ignoreCase = true) }

        // Built over the still-empty list; setUpListLoaded replaces it with an adapter over the
        // parsed packs and attaches that one.
        adapter = StickerAdapter(requireActivity(),stickerPacks, WallApp().nonAnimated)

        // The prompt does not block: loading goes ahead whether or not the user grants it.
        getPermissions()
        requireView().findViewById<RecyclerView>(R.id.recyclerview_sticker).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        setUpObserver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed request and its dialog belong to this view; a view made again posts its own.
        handler.removeCallbacksAndMessages(null)
        progress?.dismiss()
    }

    private fun getPermissions() {
        // Only write access is checked, but a refusal triggers a request for both permissions in
        // PERMISSIONS.
        val permission = ActivityCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                requireActivity(),
                PERMISSIONS,
                1
            )
        }
    }

    private fun setUpObserver() {
        // The isAdded check covers a fragment that was detached during the delay.
        handler.postDelayed({
            if (activity !=null && isAdded){
                // Not cancelable, so the dialog stays until the SUCCESS or ERROR branch dismisses
                // it.
                progress = ProgressDialog(activity)
                progress!!.setCancelable(false)
                progress!!.isIndeterminate = false
                progress!!.setMessage("Working...")
                progress!!.show()
                // The host must be a MainActivity, because the cast supplies the key passed with
                // the request.
                wallpapersViewModel.getAnimatedSticker(
                    requireActivity(),
                    WallApp().baseUrl2, (activity as MainActivity).getKey2()
                )
            }

        }, 600)
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and resume for a
        // new view.
        wallpapersViewModel.getAnimatedStickerResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    progress?.dismiss()
                    val response = it.data
                    // On null or empty data the dialog is dismissed and the current list is left
                    // unchanged.
                    if (!response.isNullOrEmpty()) {
                        Log.e("<><><>Animated ", Gson().toJson(response))
                        // The match ignores case, so "False" is kept, while "true" or a null flag
                        // is dropped.
                        val filterAnimated = response.filter { x ->
                            x.animatedStickerPack.equals("false", true)
                        }
                        val responseStickers = GetSubCategoryResponse()
                        responseStickers.stickerPacks = filterAnimated as ArrayList<StickerPacksItem>
                        // The filtered packs are sent as JSON, and the callback passes the result
                        // on; the jsonSwitch flag is not used here.
                        GetStickers(
                            requireActivity(),
                            false, object : GetStickers.Callbacks {
                                override fun onListLoaded(jsonResult: String?, jsonSwitch: Boolean) {
                                    setUpListLoaded(jsonResult)
                                }
                            },
                            Gson().toJson(responseStickers)
                        ).execute()
                    }

                }
                Status.ERROR -> {
                    progress?.dismiss()
                    Toast.makeText(requireActivity(), it.message, Toast.LENGTH_LONG).show()
                }
                else -> {}
            }


        }

    }

    /**
     * Does nothing but log when given null. If "sticker_packs" is absent, optJSONArray yields
     * null, and the failure lands in the outer catch, so no new adapter is attached.
     */
    fun setUpListLoaded(jsonResult: String?) {

        if (jsonResult != null) {
            try {
                var json: JSONObject? = null

                // On a JSONException the packs parsed before the error stay in stickerPacks and
                // are still shown, but the pack list is not saved.
                try {
                    json = JSONObject(jsonResult)
                    val packArray = json.optJSONArray("sticker_packs")
                    Log.d(TAG, "onListLoaded: " + packArray.length())

                    var packIndex = 0
                    // Packs are read from last to first, so stickerPacks ends up in reverse JSON
                    // order. packIndex counts the packs added in this call, so
                    // stickerPacks[packIndex] is the pack just added: each answer is the whole
                    // list, and it replaces the packs of an earlier one.
                    stickerPacks.clear()
                    for (x in packArray.length() - 1 downTo 0) {
                        val pack = packArray.getJSONObject(x)
                        Log.d(TAG, "onListLoaded: " + pack.getString("name"))

                        val stickerPack = StickerPacksItem()
                        stickerPack.identifier = (pack.getInt("identifier"))
                        stickerPack.name = (pack.getString("name"))
                        stickerPack.publisher = (pack.getString("publisher"))
                        stickerPack.trayImageFile = (getLastBitFromUrl(pack.getString("tray_image_file")).replace(" ", "_"))
                        // Every pack gets the same store link and an empty publisher email.
                        stickerPack.android_play_store_link =
                            ("https://play.google.com/store/apps/details?id=com.example.stickerapp")
                        stickerPack.publisher_email = ("")
                        // Optional website fields are set only when present, so absent keys leave
                        // the item's defaults.
                        if (pack.has("publisher_website"))
                            stickerPack.publisher_website =
                                (pack.getString("publisher_website"))

                        if (pack.has("privacy_policy_website"))
                            stickerPack.privacy_policy_website =
                                (pack.getString("privacy_policy_website"))

                        if (pack.has("license_agreement_website"))
                            stickerPack.license_agreement_website =
                                (pack.getString("license_agreement_website"))

                        stickerPacks.add(stickerPack)

                        // getJSONArray throws when "stickers" is missing, which ends parsing
                        // through the JSONException catch.
                        val stickerArray = pack.getJSONArray("stickers")
                        Log.d(TAG, "onListLoaded: " + stickerArray.length())


                        for (y in 0 until stickerArray.length()) {
                            val stickerObject = stickerArray.getJSONObject(y)
                            // The stored name swaps the extension, e.g. ".../a/heart.png" gives
                            // "heart.webp".
                            mStickers?.add(
                                StickersItem(
                                    mEmojis,
                                    getLastBitFromUrl(
                                        stickerObject.getString(
                                            "image_file"
                                        )
                                    ).replace(".png", ".webp")
                                )
                            )
                        }

                        Log.d(TAG, "onListLoaded: " + mStickers!!.size)

                        // Stored under the pack identifier as a string, then read back into the
                        // pack before mStickers is cleared for reuse.
                        Hawk.put(pack.getString("identifier"), mStickers)
                        stickerPacks[packIndex].stickers =
                            Hawk.get(pack.getString("identifier"), ArrayList())
                        mStickers!!.clear()
                        packIndex++
                    }
                    // The whole parsed list is saved under one fixed key, replacing any earlier
                    // value.
                    Hawk.put("whatsapp_sticker_packs", stickerPacks)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // A fresh adapter is made over stickerPacks and attached, rather than notifying
                // the earlier one.
                adapter = StickerAdapter(requireActivity(),stickerPacks, WallApp().nonAnimated)
                requireView().findViewById<RecyclerView>(R.id.recyclerview_sticker).adapter = adapter
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d(TAG, "onListLoaded: " + stickerPacks.size)

    }

    // Last path segment of the URL, without any query string
    private fun getLastBitFromUrl(url: String): String {
        // The whole match is replaced by group 1. A URL with no slash does not match and comes
        // back unchanged, e.g. "a.png" stays "a.png".
        return Regex(".*/([^/?]+).*").replaceFirst(url, "\$1")
    }
}
