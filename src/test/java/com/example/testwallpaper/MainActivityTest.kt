/*
 * Drives MainActivity under Robolectric through launchMain and checks its first screen, the dialog
 * that back opens and the update check run at start. The back test presses back again and again,
 * takes each new dialog from ShadowDialog, clicks one button and reads the started intent from the
 * activity's shadow. The update test writes a version into a temp JSON file, serves it with
 * StoreServer, runs AsyncTask work on the calling thread so the check ends within idleUntil, and
 * looks for a shown dialog titled "Update available".
 */
package com.example.testwallpaper

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.example.testwallpaper.ui.fragment.StickerFragment
import com.ismaeldivita.chipnavigation.ChipNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import stubserver.StoreServer
import java.io.File
import java.util.concurrent.Executor
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheStickerTab() {
        val activity = launchMain()
        val bar = activity.findViewById<ChipNavigationBar>(R.id.chipNavigationBar)
        assertTrue(bar.findViewById<android.view.View>(R.id.menu_sticker).isSelected)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StickerFragment)
        // getKey2 on the started activity gives the sticker key, the same one MainRepositoryTest
        // passes to the sticker calls.
        assertEquals("krishna-sticker-key", activity.getKey2())
    }

    @Test
    fun backAsksForARatingBeforeLeaving() {
        val activity = launchMain()
        // The cast to the AppCompat dialog type throws if back showed no dialog or showed a
        // platform one.
        val back = { activity.onBackPressed(); ShadowDialog.getLatestDialog() as AppCompatAlertDialog }
        // idleUntil { true } advances the main looper once by 100 ms and returns, so the work the
        // click posted runs before the next check.
        val click = { dialog: AppCompatAlertDialog, button: Int -> dialog.getButton(button).performClick(); idleUntil { true } }
        val dialog = back()
        assertEquals("Do you want to rate app?", dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        // Cleared so that nextStartedActivity below gives the store intent and not an earlier one,
        // such as the permission request made at launch.
        shadowOf(activity).clearNextStartedActivities()
        click(back(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Uri.parse("market://details?id=com.example.testwallpaper"), shadowOf(activity).nextStartedActivity.data)
        // with no store app, the store's web address
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.testwallpaper"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        click(back(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)

        click(back(), DialogInterface.BUTTON_NEUTRAL)
        // The neutral button ends the activity, with right_in as the pending enter animation.
        assertTrue(activity.isFinishing)
        assertEquals(R.anim.right_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    /** Starts the app with the store page publishing the given version (none: unreachable); true when the update dialog shows. */
    private fun updateDialogShown(published: String?): Boolean {
        // The version is written in quotes; with null the file holds "null", but no server reads
        // it.
        val data = File.createTempFile("store", ".json").apply { writeText("{\"version\": \"$published\"}") }
        // With null no StoreServer starts, so the app's request finds nothing at the store
        // address.
        val store = published?.let { StoreServer(data.path) }
        try {
            // AsyncTask work then runs at once on the thread that posts it, so the version request
            // ends during launch or the idle that follows.
            ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
            launchMain()
            idleUntil { true }
        } finally {
            // Stopped in finally so that a failing launch does not leave the port bound for the
            // next call.
            store?.stop()
        }
        // Every dialog shown since the last reset counts, so an update dialog from an earlier call
        // in the same test also makes this true.
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().any { shadowOf(it).title == "Update available" }
    }

    @Test
    fun updateCheckComparesTheStoreVersion() {
        assertTrue(updateDialogShown("1.1"))
        // Without this reset the dialog from "1.1" would make the two calls below return true.
        ShadowDialog.reset()
        // A published "1.0" gives no dialog, so the check compares versions and does not fire on
        // any answer.
        assertFalse(updateDialogShown("1.0"))
        assertFalse(updateDialogShown(null))
    }
}
