/*
 * Checks the three image tabs: each shows its category in a grid with its own column count, and a
 * tap on the second item starts DetailsActivity with the whole list, position 1 and the tab's
 * name. Also checks that leaving a tab drops its delayed or ongoing request and hides its progress
 * dialog, with StubServer.silent holding a request open, and that a wrong key ends in the server's
 * message as a toast.
 */
package com.example.testwallpaper

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.common.WallpaperViewModel
import com.example.testwallpaper.data.api.responseModel.Wallpaper
import com.example.testwallpaper.ui.activity.DetailsActivity
import com.example.testwallpaper.ui.activity.MainActivity
import com.example.testwallpaper.ui.fragment.AnimatedFragment
import com.example.testwallpaper.ui.fragment.DPFragment
import com.example.testwallpaper.ui.fragment.GifFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WallpaperTabsTest {

    /** Chooses a tab, waits for its grid, taps the second item and returns what was started. */
    private fun tapSecondItem(activity: MainActivity, tab: Int, list: Int, columns: Int, files: List<String>): android.content.Intent {
        activity.findViewById<android.view.View>(tab).performClick()
        val grid = { activity.findViewById<RecyclerView>(list) }
        // Waits for exactly the expected count, so a missing or extra item ends in a timeout.
        idleUntil { grid()?.adapter?.itemCount == files.size }
        // The wallpaper grid has 2 columns; the DP and GIF grids have 3.
        assertEquals(columns, (grid().layoutManager as GridLayoutManager).spanCount)
        shadowOf(activity).clearNextStartedActivities()
        rows(grid())[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, started.component!!.className)
        // The intent carries the whole list in grid order, not just the tapped item.
        assertEquals(files, started.getParcelableArrayListExtra<Wallpaper>("wallpaper_list")!!.map { it.wallpaper_large!!.substringAfterLast("/") })
        assertEquals(1, started.getIntExtra("wallpaper_list_position", -1))
        return started
    }

    @Test
    fun wallpaperTabShowsItsCategoryNewestFirst() {
        val started = tapSecondItem(launchMain(), R.id.menu_wallpaper, R.id.recyclerview_wallpaper, 2, listOf("w3.png", "w2.png", "w1.png"))
        assertEquals("wallpaper", started.getStringExtra("is_from"))
    }

    @Test
    fun dpTabShowsItsCategory() {
        val started = tapSecondItem(launchMain(), R.id.menu_dp, R.id.recyclerview_dp, 3, listOf("d2.png", "d1.png"))
        assertEquals("dp", started.getStringExtra("is_from"))
    }

    @Test
    fun gifTabShowsItsCategory() {
        val started = tapSecondItem(launchMain(), R.id.menu_gif, R.id.recyclerview_gif, 3, listOf("g2.gif", "g1.gif"))
        assertEquals("gif", started.getStringExtra("is_from"))
    }

    @Test
    fun leavingATabDropsItsPendingRequestAndDialog() {
        val activity = launchMain()
        val choose = { tab: Int ->
            activity.findViewById<android.view.View>(tab).performClick()
            activity.supportFragmentManager.executePendingTransactions()
            activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        }
        // left within the 600 ms
        choose(R.id.menu_wallpaper)
        // Three switches happen with no looper time in between, so no tab's 600 ms delay has run
        // yet.
        val gif = choose(R.id.menu_gif) as GifFragment
        choose(R.id.menu_sticker)
        // A second later the GIF tab, already left, has not shown its progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(gif.progress!!.isShowing)
        // left while the request is loading
        StubServer.silent {
            for (tab in listOf(R.id.menu_dp, R.id.menu_animated)) {
                val fragment = choose(tab)
                val progress = { if (fragment is DPFragment) fragment.progress else (fragment as AnimatedFragment).progress }
                // 600 ms lets the delay pass and the request start, which shows the dialog.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
                assertTrue(progress()!!.isShowing)
                choose(R.id.menu_sticker)
                // Switching tabs hides it at once, with the request still open.
                assertFalse(progress()!!.isShowing)
            }
        }
    }

    @Test
    fun aRefusedKeyEndsInTheServersMessage() {
        val activity = launchMain()
        activity.findViewById<android.view.View>(R.id.menu_wallpaper).performClick()
        // Waits for the first load, so the request below is the only one still running.
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerview_wallpaper)?.adapter?.itemCount == 3 }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        // ViewModelProvider(fragment) gives the fragment's own WallpaperViewModel, and
        // getWallpaper is called on it with a key the server refuses.
        ViewModelProvider(fragment).get(WallpaperViewModel::class.java).getWallpaper("creative Krishna Wallpaper", activity, "wrong-key")
        // The toast shows the text of the server's refusal.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid API key" }
    }
}
