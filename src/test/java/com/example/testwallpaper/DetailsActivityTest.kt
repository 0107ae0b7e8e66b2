/*
 * Robolectric tests drive the app from its main screen into DetailsActivity for each tab and check
 * paging, per-kind buttons, downloads, sharing and "Set As". Each test opens the second grid item
 * through openSecondItem, which keeps the activity's controller so it can be recreated. Results
 * are read from started intents, toasts, DownloadManager shadows and files in the cache directory.
 */
package com.example.testwallpaper

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.testwallpaper.ui.activity.DetailsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {

    /**
     * Stub images on disk; the shared GIF is compared byte for byte with g1.gif from here.
     */
    private val files = File("stubs/data/uploads/wallpaper")
    /**
     * Set by openSecondItem to the last opened viewer, so a test can recreate it.
     */
    private lateinit var opened: ActivityController<DetailsActivity>

    /** Taps the second item of a tab and opens what the tap starts. */
    private fun openSecondItem(tab: Int, list: Int, count: Int, grant: Boolean = true): DetailsActivity {
        // Granting before launch lets a test choose whether storage permission is held; the
        // download test skips it.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = launchMain()
        main.findViewById<View>(tab).performClick()
        val grid = { main.findViewById<RecyclerView>(list) }
        // Waits until the tab's grid holds count items before tapping; the grid is looked up
        // afresh on each check.
        idleUntil { grid()?.adapter?.itemCount == count }
        rows(grid())[1].performClick()
        var started = shadowOf(main).nextStartedActivity
        // Started intents without a component are skipped until the one naming an activity comes
        // up.
        while (started.component == null) started = shadowOf(main).nextStartedActivity
        // setup takes the activity through create, start and resume with the tap's intent.
        opened = Robolectric.buildActivity(DetailsActivity::class.java, started).setup()
        return opened.get()
    }

    /** The Uri that a chooser started by the activity carries, once it is started. */
    private fun chosen(activity: DetailsActivity, title: String): Intent {
        // Returns the intent wrapped in EXTRA_INTENT after checking that a chooser with the given
        // title was started.
        var chooser: Intent? = null
        idleUntil { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        assertEquals(title, chooser!!.getStringExtra(Intent.EXTRA_TITLE))
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** Lays the window out at a phone's size, as a device's screen does, until the current page holds its image. */
    private fun showsImage(activity: DetailsActivity, image: Int) {
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // instantiateItem returns the fragment already held for the current page.
        val page = activity.pagerAdapter.instantiateItem(pager, pager.currentItem) as Fragment
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        idleUntil {
            // Each check measures and lays out the window at 540 by 960 again, so the image view
            // gets a size and Glide can finish its load.
            activity.window.decorView.run { measure(exactly(540), exactly(960)); layout(0, 0, 540, 960) }
            page.requireView().findViewById<ImageView>(image).drawable != null
        }
    }

    /**
     * Reads the page counter, such as "2/3" for the second of three items.
     */
    private fun counter(activity: DetailsActivity) = activity.findViewById<TextView>(R.id.txt_share).text.toString()

    @Test
    fun viewerPagesTheListWithTheButtonsOfItsKind() {
        val wallpaper = openSecondItem(R.id.menu_wallpaper, R.id.recyclerview_wallpaper, 3)
        // The second of three items gives 2/3; moving to page index 2 gives 3/3.
        assertEquals("2/3", counter(wallpaper))
        showsImage(wallpaper, R.id.imageWallpaper)
        wallpaper.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        assertEquals("3/3", counter(wallpaper))
        // made again, as on rotation, the pages come back from their saved state
        val recreated = opened.recreate().get()
        showsImage(recreated, R.id.imageWallpaper)
        // Wallpapers show the wallpaper button row and hide the DP one.
        assertEquals(View.VISIBLE, wallpaper.findViewById<View>(R.id.linerwallpaper).visibility)
        assertEquals(View.GONE, wallpaper.findViewById<View>(R.id.linerDP).visibility)
        // One ad view is placed in the ad container, and its load ends with the no-fill error
        // toast.
        assertEquals(1, wallpaper.findViewById<RelativeLayout>(R.id.relativeAds).childCount)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Ad 50 Error: No fill" }
        // Back finishes the viewer with right_in as its enter animation.
        wallpaper.findViewById<View>(R.id.img_back).performClick()
        assertTrue(wallpaper.isFinishing)
        assertEquals(R.anim.right_in, shadowOf(wallpaper).pendingTransitionEnterAnimationResourceId)

        val gif = openSecondItem(R.id.menu_gif, R.id.recyclerview_gif, 2)
        // GIF items use the DP button row without dpwhatsaap, under a pink toolbar.
        assertEquals(View.VISIBLE, gif.findViewById<View>(R.id.linerDP).visibility)
        assertEquals(View.GONE, gif.findViewById<View>(R.id.dpwhatsaap).visibility)
        showsImage(gif, R.id.imageDP)
        assertEquals(ContextCompat.getColor(gif, R.color.pink), (gif.findViewById<View>(R.id.tb_notifications).background as ColorDrawable).color)
        val dp = openSecondItem(R.id.menu_dp, R.id.recyclerview_dp, 2)
        // Only DP items show dpwhatsaap.
        assertEquals(View.VISIBLE, dp.findViewById<View>(R.id.dpwhatsaap).visibility)
        showsImage(dp, R.id.imageDP)
    }

    @Test
    fun downloadFollowsTheDownloadUntilItEnds() {
        // from Q on, storage permission is neither needed nor asked for
        val activity = openSecondItem(R.id.menu_wallpaper, R.id.recyclerview_wallpaper, 3, grant = false)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Each click enqueues a request, and the largest row id is the newest, so after ids 1 and
        // 2 the second click's request is id 2.
        val download = {
            activity.findViewById<View>(R.id.wallaperDowunload).performClick()
            val id = manager.query(DownloadManager.Query()).run { generateSequence { if (moveToNext()) getLong(getColumnIndex(DownloadManager.COLUMN_ID)) else null }.max() }
            id to shadowOf(shadowOf(manager).getRequest(id))
        }
        val (_, request) = download()
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        // The file name serves both as the title and as the name under public Pictures.
        assertEquals("w2.png", request.title)
        assertEquals(Uri.fromFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "w2.png")), request.destination)
        // The activity's polling reads this changed status on the shadow request and turns it into
        // a toast.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download Completed" }

        // a failed download ends its polling: a later status is not followed
        val (_, failed) = download()
        failed.setStatus(DownloadManager.STATUS_FAILED)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download Failed. Try Again." }
        failed.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // Advances two seconds of looper time and waits a real second, long enough for further
        // polling to report the later success if it were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Download Failed. Try Again.", ShadowToast.getTextOfLatestToast())

        // a download cancelled from its notification has no row left
        val (id, running) = download()
        running.setStatus(DownloadManager.STATUS_RUNNING)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Downloading..." }
        // Removing the row leaves the polling nothing to find.
        manager.remove(id)
        idleUntil { ShadowToast.getTextOfLatestToast() == "There's nothing to download" }

        // below Q the permission is asked for; a refusal is told
        activity.onRequestPermissionsResult(124, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission denied"))
    }

    @Test
    fun shareSendsTheImageThroughTheFileProvider() {
        val activity = openSecondItem(R.id.menu_wallpaper, R.id.recyclerview_wallpaper, 3)
        activity.findViewById<View>(R.id.wallaperShare).performClick()
        // The chooser wraps a SEND of a content URI from the FileProvider under images/, and the
        // file is written to the cache first.
        val send = chosen(activity, "Share Image")
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(Uri.parse("content://com.awesome.krishna.images.photo.dp.wallpapper.stickers.fileprovider/images/shared_image.png"),
            send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertTrue(File(activity.cacheDir, "images/shared_image.png").length() > 0)

        val gif = openSecondItem(R.id.menu_gif, R.id.recyclerview_gif, 2)
        gif.findViewById<View>(R.id.dpShare).performClick()
        assertTrue(chosen(gif, "Share Image").getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/images/shared_gif.gif"))
        // The GIF is copied unchanged, so its bytes equal the stub file's.
        assertArrayEquals(File(files, "g1.gif").readBytes(), File(gif.cacheDir, "images/shared_gif.gif").readBytes())
    }

    @Test
    fun setAsOffersTheWrittenPng() {
        val activity = openSecondItem(R.id.menu_wallpaper, R.id.recyclerview_wallpaper, 3)
        activity.findViewById<View>(R.id.wallaperSetas).performClick()
        // the target must outlive a collection while the image loads
        System.gc()
        val attach = chosen(activity, "Set As")
        // ATTACH_DATA carries the same cached PNG as its data, with the image/png type.
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.action)
        assertEquals("content://com.awesome.krishna.images.photo.dp.wallpapper.stickers.fileprovider/images/shared_image.png", attach.data.toString())
        assertEquals("image/png", attach.type)
        assertTrue(File(activity.cacheDir, "images/shared_image.png").length() > 0)
    }
}
