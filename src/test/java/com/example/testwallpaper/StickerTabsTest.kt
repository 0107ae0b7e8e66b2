/*
 * Checks that each tab puts its fragment in the container, checks the lists of the two sticker
 * tabs, then calls setUpListLoaded directly with hand-written JSON to pin down the parsing. Lists
 * are read through rows, which lays the RecyclerView out so its rows are bound, after idleUntil
 * has waited for the fragment's delayed load. Pack data is also checked in Hawk, where each pack's
 * stickers are stored under its identifier and the pack list under "whatsapp_sticker_packs".
 */
package com.example.testwallpaper

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.data.api.responseModel.GetSubCategoryResponse
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.data.api.responseModel.StickersItem
import com.example.testwallpaper.ui.activity.StickerDetailsActivity
import com.example.testwallpaper.ui.adapter.AnimatedListAdapter
import com.example.testwallpaper.ui.adapter.StickerAdapter
import com.example.testwallpaper.ui.fragment.AnimatedFragment
import com.example.testwallpaper.ui.fragment.DPFragment
import com.example.testwallpaper.ui.fragment.GifFragment
import com.example.testwallpaper.ui.fragment.StickerFragment
import com.example.testwallpaper.ui.fragment.WallpaperFragment
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickerTabsTest {

    @Test
    fun eachTabPutsItsFragmentInTheContainer() {
        val activity = launchMain()
        mapOf(
            R.id.menu_wallpaper to WallpaperFragment::class.java, R.id.menu_dp to DPFragment::class.java,
            R.id.menu_gif to GifFragment::class.java, R.id.menu_animated to AnimatedFragment::class.java,
            R.id.menu_sticker to StickerFragment::class.java
        ).forEach { (tab, fragment) ->
            activity.findViewById<android.view.View>(tab).performClick()
            // Runs the switch at once, so findFragmentById already sees the new fragment.
            activity.supportFragmentManager.executePendingTransactions()
            assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        }
    }

    @Test
    fun stickerTabListsTheStaticPacksAndOpensOne() {
        val activity = launchMain()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sticker)
        // Waits for a StickerAdapter in particular, not just for any adapter.
        idleUntil { list.adapter is StickerAdapter }
        val rows = rows(list)
        // read last to first
        assertEquals(listOf("Radha Krishna", "Krishna Leela"), rows.map { it.findViewById<TextView>(R.id.rv_sticker_name).text.toString() })
        // The Hawk key "1" is the pack identifier and holds that pack's five stickers.
        assertEquals(5, Hawk.get<ArrayList<StickersItem>>("1").size)
        assertEquals(listOf(2, 1), Hawk.get<ArrayList<StickerPacksItem>>("whatsapp_sticker_packs").map { it.identifier })

        // The permission request started at launch is taken first, so the next read gives the
        // intent from the tap.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        // Row 0 is Radha Krishna, because the packs are shown in reverse order.
        rows[0].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(StickerDetailsActivity::class.java.name, started.component!!.className)
        assertEquals("Radha Krishna", started.getParcelableExtra<StickerPacksItem>("stickerpack")!!.name)
    }

    @Test
    fun animatedTabListsTheAnimatedPacksAndOpensOnlyFullOnes() {
        val activity = launchMain()
        activity.findViewById<android.view.View>(R.id.menu_animated).performClick()
        val list = { activity.findViewById<RecyclerView>(R.id.recyclerview_animated) }
        idleUntil { list()?.adapter?.itemCount == 2 }
        val rows = rows(list())
        assertEquals(listOf("Little Kanha", "Animated Krishna"), rows.map { it.findViewById<TextView>(R.id.rv_sticker_name).text.toString() })
        assertTrue(list().adapter is AnimatedListAdapter)
        // txt_dounload shows the download count as text: 2500 for Animated Krishna.
        assertEquals("2500", rows[1].findViewById<TextView>(R.id.txt_dounload).text.toString())
        shadowOf(activity).clearNextStartedActivities()
        rows[0].findViewById<android.view.View>(R.id.card_view).performClick()
        // Little Kanha, with two stickers, starts nothing when tapped.
        assertNull(shadowOf(activity).nextStartedActivity)
        rows[1].findViewById<android.view.View>(R.id.card_view).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("animated", started.getStringExtra("sticker_type"))
        assertEquals(5, started.getParcelableExtra<StickerPacksItem>("stickerpack")!!.stickers.size)

        // the same answer again replaces the list, each pack with its own stickers
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AnimatedFragment
        // Feeds the fragment's own packs back as JSON, in the order they are already in.
        fragment.setUpListLoaded(Gson().toJson(GetSubCategoryResponse(stickerPacks = ArrayList(fragment.stickerPacks))))
        // Little Kanha keeps its 2 stickers, so each pack gets only its own and none are merged.
        assertEquals(mapOf("Animated Krishna" to 5, "Little Kanha" to 2), fragment.stickerPacks.associate { it.name to it.stickers.size })
        // Still two rows, so the list was replaced and not appended to.
        assertEquals(2, list().adapter!!.itemCount)

        // a row of the full pack bound again to the pack of two keeps neither its previews nor its tap
        val full = rows(list())[0]
        val holder = list().getChildViewHolder(full) as AnimatedListAdapter.ViewHolder
        // Waits until the fourth preview has loaded, so its clearing on rebind can be seen.
        idleUntil { holder.imfour.drawable != null }
        (list().adapter as AnimatedListAdapter).onBindViewHolder(holder, 1)
        // Binding position 1, the pack of two, clears the third and fourth previews left from the
        // full pack.
        assertNull(holder.imthree.drawable)
        assertNull(holder.imfour.drawable)
        shadowOf(activity).clearNextStartedActivities()
        // The rebound row's click now starts nothing.
        holder.relativeLayout.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun setUpListLoadedReadsPacksLastToFirstWithTheirOptionalFields() {
        val activity = launchMain()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as StickerFragment
        // "{}" has no sticker_packs, and no adapter is set.
        fragment.setUpListLoaded("{}")
        assertNull(activity.findViewById<RecyclerView>(R.id.recyclerview_sticker).adapter)

        val json = """{"sticker_packs": [
            {"identifier": 7, "name": "A", "publisher": "P", "tray_image_file": "x/tray one.png?v=2",
             "publisher_website": "https://w", "stickers": [{"image_file": "u/s1.png"}, {"image_file": "u/s2.png"}]},
            {"identifier": 8, "name": "B", "publisher": "P", "tray_image_file": "t.png", "stickers": [{"image_file": "u/s3.png"}]}]}"""
        fragment.setUpListLoaded(json)
        val packs = fragment.stickerPacks
        assertEquals(listOf(8, 7), packs.map { it.identifier })
        // The tray name loses its path and query and gets underscores for spaces: "x/tray
        // one.png?v=2" becomes "tray_one.png".
        assertEquals("tray_one.png", packs[1].trayImageFile)
        assertEquals("https://w", packs[1].publisher_website)
        // Pack B has no publisher_website, so it stays null.
        assertNull(packs[0].publisher_website)
        // Sticker names lose their path and take the .webp extension: "u/s1.png" becomes
        // "s1.webp".
        assertEquals(listOf("s1.webp", "s2.webp"), packs[1].stickers.map { it.imageFile })
        // Pack 8's stickers are stored in Hawk under the key "8".
        assertEquals(listOf("s3.webp"), Hawk.get<ArrayList<StickersItem>>("8").map { it.imageFile })
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerview_sticker).adapter!!.itemCount)
        // the same answer again replaces the list, each pack with its own stickers
        fragment.setUpListLoaded(json)
        assertEquals(listOf(8, 7), fragment.stickerPacks.map { it.identifier })
        // After the second load pack 8 still has 1 sticker and pack 7 has 2, so stickers do not
        // pile up across loads.
        assertEquals(listOf(1, 2), fragment.stickerPacks.map { it.stickers.size })
    }
}
