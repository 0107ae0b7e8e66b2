/*
 * Hosts the app's bottom chip navigation, which swaps one of five fragment screens into a single
 * container. It starts a background check that compares text scraped from the store listing with
 * the installed version name. It also turns the back button into a rate-or-exit dialog. Rating
 * tries the store app first and falls back to the web listing when no activity can handle the
 * market link.
 */
package com.example.testwallpaper.ui.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.example.testwallpaper.R
import com.example.testwallpaper.ui.fragment.AnimatedFragment
import com.example.testwallpaper.ui.fragment.DPFragment
import com.example.testwallpaper.ui.fragment.GifFragment
import com.example.testwallpaper.ui.fragment.StickerFragment
import com.example.testwallpaper.ui.fragment.WallpaperFragment
import com.github.javiersantos.appupdater.AppUpdater
import com.github.javiersantos.appupdater.enums.Display
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.ismaeldivita.chipnavigation.ChipNavigationBar
import dagger.hilt.android.AndroidEntryPoint
import org.jsoup.Jsoup

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    external fun getKey1(): String?
    external fun getKey2(): String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must run after setContentView, because setUpChipView looks up views in the inflated
        // layout.
        setUpChipView()
        // Calls to getKey1 or getKey2 before this load fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib")


    }

    private fun rateApp() {
        try {
            // The market scheme resolves only when a store app is installed, so
            // ActivityNotFoundException sends the user to the web page instead.
            val rateIntent = rateIntentForUrl("market://details")
            startActivity(rateIntent)
        } catch (e: ActivityNotFoundException) {
            val rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details")
            startActivity(rateIntent)
        }
    }

    private fun rateIntentForUrl(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", url, packageName)))
        // NO_HISTORY keeps the store page out of this task's history. NEW_DOCUMENT on Lollipop and
        // later, or CLEAR_WHEN_TASK_RESET below it, combined with MULTIPLE_TASK opens the page
        // separately.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                else
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        );
        return intent
    }

    /**
     * Back never closes the activity directly; only the Exit button does, while Yes and No leave
     * it open.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(this.resources.getString(R.string.app_name))
        builder.setMessage("Do you want to rate app?")
        builder.setPositiveButton("Yes") { dialog: DialogInterface?, which: Int -> rateApp() }
        builder.setNegativeButton("No") { dialog: DialogInterface?, which: Int -> }
        builder.setNeutralButton("Exit", DialogInterface.OnClickListener { dialog, which ->
            super.onBackPressed()
            // Applied right after super.onBackPressed finishes the activity, so the exit uses
            // these animations.
            overridePendingTransition(R.anim.right_in, R.anim.right_out)

        })
        builder.show()
    }

    private fun setUpChipView() {
        // Runs every time the navigation is set up, including on activity recreation.
        AppUpdateLogic().execute()
        findViewById<ChipNavigationBar>(R.id.chipNavigationBar).setItemSelected(R.id.menu_sticker, true)
        // The starting fragment is added here because the listener is attached only afterwards, so
        // the earlier setItemSelected does not trigger it.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, StickerFragment()).commit()
        findViewById<ChipNavigationBar>(R.id.chipNavigationBar).setOnItemSelectedListener(object : ChipNavigationBar.OnItemSelectedListener {
            override fun onItemSelected(i: Int) {
                // Each selection builds a new fragment and replaces the current one without a back
                // stack entry; unmatched ids show the sticker screen.
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                        when (i) {
                            R.id.menu_wallpaper -> {
                                WallpaperFragment();
                            }
                            R.id.menu_sticker -> {
                                StickerFragment();
                            }
                            R.id.menu_dp -> {
                                DPFragment();
                            }
                            R.id.menu_gif -> {
                                GifFragment();
                            }
                            R.id.menu_animated -> {
                                AnimatedFragment();
                            }
                            else -> {
                                StickerFragment();
                            }
                        }).commit()
            }
        })
    }


    /**
     * doInBackground runs off the main thread, and its result reaches onPostExecute on the main
     * thread.
     */
    inner class AppUpdateLogic : AsyncTask<Void?, String?, String?>() {
        private val appUpdater = AppUpdater(this@MainActivity)

        override fun doInBackground(vararg params: Void?): String? {
            return try {
                // Waits at most 3000 ms and takes the own text of the eighth matched element. Any
                // failure, including fewer than eight matches, lands in the catch.
                Jsoup.connect("https://play.google.com/store/apps/details?id=$packageName&hl=it")
                        .timeout(3000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText()
            } catch (e: Exception) {
                // Null tells onPostExecute to skip the version comparison.
                null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result != null) {
                // This is an exact string comparison, so "1.2" against an installed "1.2.0" still
                // shows the update dialog.
                if (result != packageManager.getPackageInfo(packageName, 0).versionName) {
                    appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    appUpdater.setDisplay(Display.DIALOG)
                    appUpdater.showAppUpdated(true)
                    // The source, display mode and up-to-date flag are set first because start
                    // uses them.
                    appUpdater.start()
                }
            }

        }
    }
}
