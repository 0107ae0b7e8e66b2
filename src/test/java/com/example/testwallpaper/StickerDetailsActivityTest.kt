/*
 * Opens StickerDetailsActivity as a tap on the main screen does, by building it from the intent
 * MainActivity started, then checks its sticker list, the Add to WhatsApp flow and the content
 * provider that WhatsApp reads. addToWhatsApp clicks the button and polls until an intent is
 * started, since the downloads run off the main thread. The failure test renames files in the
 * activity's own pack to ones the server lacks and watches the toast, the progress dialog and the
 * pack folder. The provider test queries through the activity's content resolver with the
 * authority below, after a pack has been stored.
 */
package com.example.testwallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.ui.activity.StickerDetailsActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StickerDetailsActivityTest {

    /**
     * The WhatsApp intent extra and every content URI below use this authority, so it must match
     * the provider's.
     */
    private val authority = "com.awesome.krishna.images.photo.dp.wallpapper.stickers.provider.StickerContentProvider"

    /** Taps the second pack of the Sticker tab, or of the Animated tab, and opens what the tap starts. */
    private fun openPack(animated: Boolean): StickerDetailsActivity {
        val main = launchMain()
        if (animated) main.findViewById<View>(R.id.menu_animated).performClick()
        val list = { main.findViewById<RecyclerView>(if (animated) R.id.recyclerview_animated else R.id.recyclerview_sticker) }
        // Both sticker tabs list two packs, so the wait is for exactly two rows.
        idleUntil { list()?.adapter?.itemCount == 2 }
        shadowOf(main).clearNextStartedActivities()
        // Index 1 is the second row; the tap goes to its card_view.
        rows(list())[1].findViewById<View>(R.id.card_view).performClick()
        // setup runs create through resume, so the views and the pack are ready when it returns.
        return Robolectric.buildActivity(StickerDetailsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Taps Add to WhatsApp and returns the intent it ends in. */
    private fun addToWhatsApp(activity: StickerDetailsActivity): Intent {
        activity.findViewById<View>(R.id.add_to_whatsapp).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // started and ends the loop.
        idleUntil { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun packViewShowsItsStickers() {
        val static = openPack(animated = false)
        assertEquals("Krishna Leela", static.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(5, static.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // strings holds full URLs, the server address plus the uploads path, in sticker order.
        assertEquals(WallApp.getServer() + "/uploads/png/s1.png", static.strings!![0])
        val animated = openPack(animated = true)
        // Index 4 is the last of the animated pack's five stickers.
        assertEquals(WallApp.getServer() + "/uploads/webp/a5.webp", animated.strings!![4])
    }

    @Test
    fun addToWhatsAppStoresThePackThenAsksWhatsApp() {
        val activity = openPack(animated = false)
        val intent = addToWhatsApp(activity)
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.action)
        // The pack id travels as the string "1", the identifier of Krishna Leela.
        assertEquals("1", intent.getStringExtra("sticker_pack_id"))
        assertEquals(authority, intent.getStringExtra("sticker_pack_authority"))
        assertEquals("Krishna Leela", intent.getStringExtra("sticker_pack_name"))

        // Downloads are saved under filesDir/stickers_asset/<identifier>.
        val folder = File(activity.filesDir, "stickers_asset/1")
        val tray = BitmapFactory.decodeFile(File(folder, "krishna_tray.png").path)
        // These are the sizes of the saved files: the tray is 96 by 96 and each sticker is 512
        // wide.
        assertEquals(96, tray.width)
        assertEquals(96, tray.height)
        // The stickers are served as .png and saved under .webp names, s1 to s5.
        for (i in 1..5) assertEquals(512, BitmapFactory.decodeFile(File(folder, "s$i.webp").path).width)
        // the pack listed by the tab is replaced, not added again
        assertEquals(listOf(2, 1), Hawk.get<ArrayList<StickerPacksItem>>("whatsapp_sticker_packs").map { it.identifier })

        // Plays WhatsApp refusing the pack; the activity logs the validation_error extra under its
        // class name as tag.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "tray too small"))
        assertTrue(ShadowLog.getLogsForTag("StickerDetailsActivity").any { it.msg == "Validation failed:tray too small" })
    }

    @Test
    fun aTrayOrStickerTheServerLacksIsToldAndThePackIsNotSent() {
        val activity = openPack(animated = false)
        // The pack is changed in place, so the next tap downloads the changed names.
        val pack = activity.stickerPack!!
        pack.trayImageFile = "gone.png"
        activity.findViewById<View>(R.id.add_to_whatsapp).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download Failed. Try Again." }
        // The progress dialog is hidden once the failure toast shows.
        assertFalse(activity.progressDialog!!.isShowing)
        // no sticker is fetched without its tray
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(File(activity.filesDir, "stickers_asset/1/s1.webp").exists())

        ShadowToast.reset()
        pack.trayImageFile = "krishna_tray.png"
        // Index 2 is the third sticker.
        pack.stickers[2].imageFile = "gone.webp"
        activity.findViewById<View>(R.id.add_to_whatsapp).performClick()
        // progress still reaches 5 with one sticker missing, so the failed download counts toward
        // it.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download Failed. Try Again." && activity.progress == 5 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One failed sticker is enough for no intent to go to WhatsApp.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun stickerProviderAnswersWhatsAppFromTheStoredPack() {
        val activity = openPack(animated = true)
        addToWhatsApp(activity)
        val resolver = activity.contentResolver

        // metadata/<identifier> answers one row for that pack; 3 is Animated Krishna's identifier.
        resolver.query(Uri.parse("content://$authority/metadata/3"), null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Animated Krishna", it.getString(it.getColumnIndex("sticker_pack_name")))
            assertEquals("krishna_tray.png", it.getString(it.getColumnIndex("sticker_pack_icon")))
            // The animated flag is read back as the integer 1.
            assertEquals(1, it.getInt(it.getColumnIndex("animated_sticker_pack")))
        }
        // the Animated tab stored its two packs
        assertEquals(2, resolver.query(Uri.parse("content://$authority/metadata"), null, null, null, null)!!.count)
        val names = resolver.query(Uri.parse("content://$authority/stickers/3"), null, null, null, null)!!.use {
            // generateSequence stops at the first null, so the list ends when moveToNext fails, or
            // early if a file name is null.
            generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndex("sticker_file_name")) else null }.toList()
        }
        assertEquals((1..5).map { "a$it.webp" }, names)
        // This path is resolved against the working directory; the provider must return the served
        // bytes unchanged for an animated sticker.
        val served = File("stubs/data/uploads/webp/a2.webp").readBytes()
        resolver.openAssetFileDescriptor(Uri.parse("content://$authority/stickers_asset/3/a2.webp"), "r")!!.use {
            assertArrayEquals(served, it.createInputStream().readBytes())
        }
        // An unknown path makes query throw IllegalArgumentException instead of returning null.
        assertThrows(IllegalArgumentException::class.java) { resolver.query(Uri.parse("content://$authority/packs"), null, null, null, null) }
    }
}
