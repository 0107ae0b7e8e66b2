/*
 * Shows the wallpapers passed in the intent in a swipeable pager and lets the user download, share
 * or set the current one, with a banner ad and interstitial ads around those actions. setUpUI
 * creates the interstitial first, then picks the DP/GIF layout or the wallpaper layout from the
 * "is_from" extra. Both layouts fill a ViewPager with one FragmentDynamicWallpaper per item, and
 * every action reads its item through the pager's currentItem. Below Android Q, download and share
 * first pass through askPermissions, and their request codes come back through
 * onRequestPermissionsResult to the same actions. Share and set-as write a bitmap to the cache
 * with getImageUri and hand a FileProvider Uri to a chooser, while download enqueues a
 * DownloadManager request and polls it on a thread.
 */
package com.example.testwallpaper.ui.activity

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.testwallpaper.R
import com.example.testwallpaper.data.api.responseModel.Wallpaper
import com.example.testwallpaper.ui.adapter.PagingAdapter
import com.example.testwallpaper.ui.fragment.FragmentDynamicWallpaper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import dagger.hilt.android.AndroidEntryPoint

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.stream.Collectors

@AndroidEntryPoint
class DetailsActivity: AppCompatActivity() {
    /**
     * Filled from the "wallpaper_list" extra in setUpUI; pager page i shows arrayList[i], so
     * currentItem indexes straight into it.
     */
    var arrayList: ArrayList<Wallpaper> = ArrayList<Wallpaper>()
    /**
     * Assigned only when a ViewPager is found in isFromDP or isFromWallpaper; reading it in any
     * other case throws.
     */
    lateinit var pagerAdapter: PagingAdapter
    /**
     * Created in setUpInterstitialAds, loaded by loadInterstitialAds and released in onDestroy.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Passed with every load request; its onAdLoaded shows the ad.
     */
    var adsListener: InterstitialAdListener? = null
    /**
     * Kept so that onDestroy can release the banner built in showBannerAds.
     */
    var adView: AdView? = null
    // Picasso holds its target weakly: the set-as target is kept here so that it is still called.
    private var setAsTarget: Target? = null

    /**
     * Writes the image into cacheDir/images and returns a content Uri for it, or null if any step
     * throws. For a GIF the bitmap is ignored and the bytes are fetched again from url into
     * shared_gif.gif; otherwise bmp is compressed as PNG into shared_image.png.
     * setAsWallpaperLogic calls this on the main thread for PNGs only, and shareImageFromURI calls
     * it on a worker thread, where the GIF network read can run.
     */
    fun getImageUri(bmp: Bitmap?, isGif: Boolean = false, url:String=""): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(this.cacheDir, "images")
            file.mkdirs()
            // The names are fixed, so each call overwrites the file that the last share or set-as
            // of the same kind wrote.
            val file1 = if (isGif) File(file, "shared_gif.gif") else File(file, "shared_image.png")
            val out = FileOutputStream(file1)
            if (isGif){
                val gifUrl = URL(url)
                val connection: URLConnection = gifUrl.openConnection()
                connection.connect()
                // The reported length is used only for the logged progress.
                val lengthOfFile: Int = connection.getContentLength()
                val inputstream: InputStream = BufferedInputStream(gifUrl.openStream(), DEFAULT_BUFFER_SIZE)
                val data = ByteArray(1024)
                var Count = 0L
                var Progress: Int
                var read: Int
                // Copies in 1 KB chunks; also assigns the chunk size to read before comparing it
                // with -1 for end of stream.
                while ((inputstream.read(data).also { read = it }) != -1) {
                    Count += read
                    // Percentage of the reported length, for example 51200 bytes read of 204800
                    // gives 25; it is only logged.
                    Progress = (Count * 100 / lengthOfFile).toInt()
                    Log.d("Data", "Progress: $Progress")
                    out.write(data, 0, read)
                }
                out.flush()
                out.close()
                // getUriForFile needs a provider declared under this authority whose paths cover
                // cacheDir/images; if none matches, it throws and the method returns null.
                bmpUri = FileProvider.getUriForFile(this, "com.awesome.krishna.images.photo.dp.wallpapper.stickers.fileprovider", file1)
                inputstream.close()
            }else{
                // With a null bmp nothing is compressed, so the truncated file stays empty but
                // still gets a Uri.
                bmp?.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                bmpUri = FileProvider.getUriForFile(this, "com.awesome.krishna.images.photo.dp.wallpapper.stickers.fileprovider", file1)
            }
            Log.e("<><><>URI", bmpUri.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmpUri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated before setUpUI looks up any view.
        setContentView(R.layout.activity_dp_details)
        setUpUI()
    }

    /**
     * Chooses the layout from the "is_from" extra, compared without regard to case: "dp" and "gif"
     * both take the DP layout, and "wallpaper" takes the wallpaper layout. Any other value,
     * including a missing one, sets up no pager, but the back button and the banner are still
     * wired.
     */
    private fun setUpUI() {
        // This must run before anything calls loadInterstitialAds, which dereferences interstitialAd
        // with !!.
        setUpInterstitialAds()
        // A missing extra makes the !! throw. An empty list skips all pager setup.
        arrayList =  intent.getParcelableArrayListExtra<Wallpaper>("wallpaper_list")!!
        if(!arrayList.isEmpty()) {
            // String?.equals returns false for a null extra, so a missing "is_from" matches no
            // branch instead of throwing.
            if (intent.getStringExtra("is_from").equals("dp", true) ||
                intent.getStringExtra("is_from").equals("gif", true)
            ) {
                isFromDP()
                // The set-as button is hidden for GIFs, since set-as always writes the image as a
                // PNG.
                if (intent.getStringExtra("is_from").equals("gif", true))
                    findViewById<AppCompatImageView>(R.id.dpwhatsaap).visibility = View.GONE
                else
                    findViewById<AppCompatImageView>(R.id.dpwhatsaap).visibility = View.VISIBLE
                // isFromDP has already set this same pink background; here it is set again with
                // ContextCompat.
                findViewById<ConstraintLayout>(R.id.tb_notifications).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.pink)
                )
            }
            else if (intent.getStringExtra("is_from").equals("wallpaper", true))
                isFromWallpaper()
        }
        // Back goes through onBackPressed so the slide-out animation is applied.
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { view: View ->
            onBackPressed()
        }
        // The banner is requested even when the list is empty or "is_from" matches nothing.
        showBannerAds()
    }

    /**
     * Releases the interstitial created in setUpInterstitialAds and the banner of showBannerAds.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both releases tolerate fields that were never set, such as adView when setUpUI threw
        // first.
        interstitialAd?.destroy()
        adView?.destroy()
    }

    /**
     * Only creates the ad object and its listener; nothing loads until loadInterstitialAds. The
     * placement id is used exactly as written.
     */
    private fun setUpInterstitialAds() {
        interstitialAd = InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID")
        adsListener = object : InterstitialAdListener{
            override fun onInterstitialDisplayed(ad: Ad?) {}
            override fun onInterstitialDismissed(ad: Ad?) {}
            override fun onError(ad: Ad?, adError: AdError?) {
                // The !! throws if the SDK reports an error with a null AdError.
                Log.e("<><><>", adError?.errorMessage!!)
            }

            override fun onAdLoaded(ad: Ad?) {
                // Each successful load is shown at once, so every loadInterstitialAds call can end
                // in a displayed interstitial.
                interstitialAd!!.show()
            }

            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        }
    }

    /**
     * Builds a banner, keeps it in adView for onDestroy, places it in the relativeAds container
     * and requests an ad whose outcome is reported only by toasts.
     */
    private fun showBannerAds() {
        val adView = AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50).also { this.adView = it }
        val adContainer: RelativeLayout? = findViewById(R.id.relativeAds)
        // Without a relativeAds view the banner is still loaded but never attached to the screen.
        adContainer?.addView(adView)
        val listener: AdListener = object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Toast.makeText(this@DetailsActivity, "Ad 50 Error: " + adError.errorMessage, Toast.LENGTH_SHORT).show()
            }
            override fun onLoggingImpression(ad: Ad) {}
            override fun onAdLoaded(ad: Ad) {
                Toast.makeText(this@DetailsActivity, "Ad Loaded", Toast.LENGTH_SHORT).show()
            }
            override fun onAdClicked(ad: Ad) {}
        }
        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Shows the wallpaper action bar, builds one "wallpaper" fragment per item with a click
     * callback that does nothing, and sets the counter and the start page. It also wires download,
     * share and set-as, plus an interstitial request on every fifth page selected.
     */
    private fun isFromWallpaper() {
        findViewById<LinearLayout>(R.id.linerwallpaper).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linerDP).visibility = View.GONE
        // Starts as "1/size" and is replaced just below when the pager exists and the start
        // position is not negative.
        findViewById<AppCompatTextView>(R.id.txt_share).setText("1/"+arrayList.size)
        val listFragment = arrayList.stream().map { wallpaper: Wallpaper ->
            FragmentDynamicWallpaper(wallpaper,"wallpaper", ::wallpaperClickLogic)
        }.collect(Collectors.toList())
        val viewPager = findViewById<ViewPager?>(R.id.viewpager)
        if (viewPager != null) {
            pagerAdapter = PagingAdapter(supportFragmentManager ,listFragment)
            viewPager.adapter = pagerAdapter
            // For example, start position 3 in a list of 10 shows "4/10" and opens page 3 without
            // animation; a negative value keeps page 0 and "1/size".
            val startPosition = intent.getIntExtra("wallpaper_list_position", 0)
            if (startPosition >= 0) {
                findViewById<AppCompatTextView>(R.id.txt_share).setText(""+(startPosition+1)+"/"+arrayList.size)
                viewPager.setCurrentItem(startPosition, false)
            }
        }

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                findViewById<AppCompatTextView>(R.id.txt_share).setText(""+(position+1)+"/"+arrayList.size)
                // Ads are requested on pages 0, 5, 10 and so on; swiping onto page 5 shows
                // "6/size" and loads an interstitial. The listener is added after setCurrentItem,
                // so the start page itself never triggers this.
                if( position %5 ==0){
                    loadInterstitialAds()
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.wallaperDowunload).setOnClickListener {
            // Below Q, the storage permission is checked before the action. From Q on neither
            // action needs it (and from Android 13 it is never granted), so they run directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Code 1 means download; askPermissions adds 123, so the permission result comes
                // back as 124.
                askPermissions(1)
            } else {
                downloadLogic()
            }
        }
        findViewById<AppCompatImageView>(R.id.wallaperShare).setOnClickListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Code 2 means share, and its result comes back as 125.
                askPermissions(2)
            } else {
                shareLogic()
            }
        }

        findViewById<AppCompatImageView>(R.id.wallaperSetas).setOnClickListener {
            // Set-as writes only to the app's cache and so asks for no storage permission.
            setAsWallpaperLogic()
        }
    }

    /**
     * Each call starts a new load, and adsListener shows the ad once loaded, so every action that
     * calls this can display an interstitial while it runs.
     */
    private fun loadInterstitialAds() {
        interstitialAd!!.loadAd(
            interstitialAd!!.buildLoadAdConfig()
                .withAdListener(adsListener)
                .build()
        )
    }

    /**
     * Loads the current item's wallpaper_large with Picasso, saves it as a PNG through getImageUri
     * and offers it in an ACTION_ATTACH_DATA chooser so the user picks an app to set it with. A
     * null wallpaper_large makes the !! throw before anything loads.
     */
    private fun setAsWallpaperLogic() {
        loadInterstitialAds()
        val picasso = Picasso.get()
        val currentItemPosition = findViewById<ViewPager>(R.id.viewpager).currentItem
        picasso.load(arrayList[currentItemPosition].wallpaper_large!!).into(
            object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, p1: Picasso.LoadedFrom?) {
                    // Runs on the main thread; the PNG path of getImageUri only compresses locally
                    // and makes no network call.
                    val uri = getImageUri(bitmap, false)
                    if (uri == null) {
                        Toast.makeText(this@DetailsActivity, "Could not set the image. Try Again.", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val intent = Intent(Intent.ACTION_ATTACH_DATA)
                    // This type is later replaced by setDataAndTypeAndNormalize, which sets
                    // image/png together with the Uri.
                    intent.type = "image/*"
                    intent.addFlags(
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                    // getImageUri returns null on failure, which ends above with a toast.
                    intent.setDataAndTypeAndNormalize(uri, "image/png")
                    startActivity(Intent.createChooser(intent, "Set As"))
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    // A failed load is only logged, so the user sees the preparing toast and
                    // nothing after it.
                    e?.printStackTrace()
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    Toast.makeText(this@DetailsActivity, "Preparing to set as..", Toast.LENGTH_SHORT)
                        .show()
                }
            }.also { setAsTarget = it }
        )
    }

    /**
     * Requests an interstitial, then shares the current item's wallpaper_large; it is also reached
     * from onRequestPermissionsResult with code 125.
     */
    private fun shareLogic() {
        loadInterstitialAds()
        val currentItemPosition = findViewById<ViewPager>(R.id.viewpager).currentItem
        shareImageFromURI(arrayList[currentItemPosition].wallpaper_large!!)
    }

    /**
     * Same pager setup as isFromWallpaper, but the fragments are tagged "dp", page changes only
     * update the counter, and the DP action bar is shown. The wallpaper bar's visibility is left
     * as the layout sets it.
     */
    private fun isFromDP() {
        findViewById<ConstraintLayout>(R.id.tb_notifications).setBackgroundColor(
            resources.getColor(
                R.color.pink
            )
        )
        findViewById<LinearLayout>(R.id.linerDP).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.txt_share).setText("1/"+arrayList.size)
        val listFragment = arrayList.stream().map { dp: Wallpaper ->
            FragmentDynamicWallpaper(dp, "dp", ::dpClickLogic)
        }.collect(Collectors.toList())
        val viewPager = findViewById<ViewPager?>(R.id.viewpager)
        if (viewPager != null) {
            pagerAdapter = PagingAdapter(supportFragmentManager, listFragment)
            viewPager.adapter = pagerAdapter
           val startPosition = intent.getIntExtra("wallpaper_list_position", 0)
            if (startPosition >= 0) {
                // The same start-position rule as the wallpaper layout: 3 of 10 shows "4/10", and
                // a negative value keeps page 0.
                findViewById<AppCompatTextView>(R.id.txt_share).setText(""+(startPosition+1)+"/"+arrayList.size)
                viewPager.setCurrentItem(startPosition, false)
            }
        }

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Unlike the wallpaper layout, paging here never requests an interstitial.
                    findViewById<AppCompatTextView>(R.id.txt_share).setText(""+(position+1)+"/"+arrayList.size)
                }

            })

        findViewById<AppCompatImageView>(R.id.dpDowunload).setOnClickListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                askPermissions(1)
            } else {
                downloadLogic()
            }
        }

        findViewById<AppCompatImageView>(R.id.dpShare).setOnClickListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                askPermissions(2)
            } else {
                shareLogic()
            }
        }

        findViewById<AppCompatImageView>(R.id.dpwhatsaap).setOnClickListener {
            // This button runs the same set-as action as wallaperSetas; setUpUI hides it for GIFs.
            setAsWallpaperLogic()
        }
    }

    /**
     * Reached directly from the download buttons from Q on, and below Q from askPermissions or
     * from onRequestPermissionsResult with code 124.
     */
    private fun downloadLogic() {
        loadInterstitialAds()
        val currentItemPosition = findViewById<ViewPager>(R.id.viewpager).currentItem
        downloadImage(arrayList[currentItemPosition].wallpaper_large!!)

        } // downloadLogic

    /**
     * If WRITE_EXTERNAL_STORAGE is already held, runs the action for code at once: 1 downloads, 2
     * shares, and any other code does nothing. Otherwise it requests the permission with code +
     * 123, first showing a dialog when the system says a rationale is due; Deny only closes the
     * dialog. The action then runs only from onRequestPermissionsResult.
     */
    private fun askPermissions(code: Int) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {

                AlertDialog.Builder(this).apply {
                    setTitle("Permission Required")
                    setMessage("Permission required to save photos from WalLipi App.")
                    setPositiveButton("Accept") { dialog, id ->
                        ActivityCompat.requestPermissions(
                            this@DetailsActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            code + 123
                        )
                    }
                    setNegativeButton("Deny") { dialog, _ ->
                        dialog.cancel()
                    }
                    show()
                }
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    code + 123
                )
            }
        } else {
            when (code) {
                1 -> downloadLogic()
                2 -> shareLogic()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the right_in/right_out transition after the activity finishes.
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    /**
     * Maps the request codes back to actions: 124 (1 + 123) downloads and 125 (2 + 123) shares. An
     * empty grantResults, as from a cancelled request, is handled as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            124 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadLogic()
                } else {
                    Toast.makeText(
                        this, "Permission denied. You now have to manually give permission from settings for this task.", Toast.LENGTH_SHORT
                    ).show()
                }
            }
            125 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareLogic()
                } else {
                    Toast.makeText(
                        this, "Permission denied. You now have to manually give permission from settings for this task.", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Enqueues a DownloadManager request allowed on Wi-Fi or mobile data but not while roaming,
     * titled and saved under the url's last path segment. It then polls the download and shows a
     * toast at each change of status. For example, ".../img/a1.jpg" gives the title and file name
     * "a1.jpg"; a url without "/" uses the whole url.
     */
    fun downloadImage(url: String) {
        // root.toString() is the DIRECTORY_PICTURES name, which setDestinationInExternalPublicDir
        // takes as the public directory type.
        val root: File = File(Environment.DIRECTORY_PICTURES)
        if (!root.exists()) {
            root.mkdirs()
        }
                val downloadManager: DownloadManager =
                    this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val Download_Uri: Uri = Uri.parse(url)
                val request: DownloadManager.Request = DownloadManager.Request(Download_Uri)
                request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
                )
                    .setAllowedOverRoaming(false)
                    .setTitle(url.substring(url.lastIndexOf("/") + 1))
                    .setDescription("")
                    .setDestinationInExternalPublicDir(
                        root.toString(),
                        url.substring(url.lastIndexOf("/") + 1)
                    )
                // The returned id filters the query to this one download.
                val downloadId = downloadManager.enqueue(request)
                val query = DownloadManager.Query().setFilterById(downloadId)
                // Polls DownloadManager on a worker thread, twice a second, while the activity
                // lives. The loop ends once the download succeeds, fails or is gone.
                Thread(
                    Runnable {
                        var downloading = true
                        var lastMsg = ""
                        while (downloading && !isDestroyed) {
                            val cursor: Cursor = downloadManager.query(query)
                            // A download removed from the manager (cancelled from its notification)
                            // has no row; its status then reads -1, "There's nothing to download".
                            val status = if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) else -1
                            // Paused, pending and running keep the loop going; success, failure
                            // and a missing row end it.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED || status == -1) {
                                downloading = false
                            }
                            // msg and lastMsg belong to this download's thread; the toast gets
                            // its own msg.
                            val msg = statusMessage(
                                url, root,
                                status
                            )
                            // A toast appears only when the text changes; a typical run shows
                            // "Pending", "Downloading..." and "Download Completed" instead of one
                            // toast per poll.
                            if (msg != lastMsg) {
                                this.runOnUiThread {
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                                }
                                // statusMessage never returns null, so the fallback to "" only
                                // satisfies the type.
                                lastMsg = msg ?: ""
                            }
                            cursor.close()
                            // No sleep follows the last poll, so the thread ends at once.
                            if (downloading) Thread.sleep(500)
                        }
                    }).start()

    } //downloadImage

    /**
     * Click callback given to every "dp" fragment; it does nothing when called.
     */
    private fun dpClickLogic(){

    }

    private fun shareImageFromURI(url: String) {
        Glide.with(this).asBitmap().load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    // The file is written off the main thread, where a GIF's bytes may be fetched.
                    Thread {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/*"
                        // Takes the text from the last "/" onward, for example "/x.gif", so only
                        // the file name is checked for ".gif".
                        val substring = url.substring(url.lastIndexOf("/"))
                        val uri: Uri? = if(substring.contains(".gif", true)) getImageUri(resource,true, url) else getImageUri(resource) // take bitmap as parameter and get it's uri
                        share.addFlags(
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        // A null uri is still put in the extra, but the intent is then never
                        // launched.
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        runOnUiThread {
                            // A file that could not be written is not shared.
                            if (uri == null) Toast.makeText(this@DetailsActivity, "Could not share the image. Try Again.", Toast.LENGTH_SHORT).show()
                            else startActivity(
                                Intent.createChooser(
                                    share,
                                    "Share Image"
                                )
                            )
                        }
                    }.start()
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                    Toast.makeText(this@DetailsActivity, "Preparing to share..", Toast.LENGTH_SHORT).show()
                }

                // The bitmap is not kept after onResourceReady, so there is nothing to release.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }


    /**
     * Turns a DownloadManager status into toast text; -1 from a missing row and any unknown value
     * fall to the last branch, so the result is never null.
     */
    private fun statusMessage(url: String, directory: File, status: Int): String? {
        return when (status) {
            DownloadManager.STATUS_FAILED -> "Download Failed. Try Again."
            DownloadManager.STATUS_PAUSED -> "Paused"
            DownloadManager.STATUS_PENDING -> "Pending"
            DownloadManager.STATUS_RUNNING -> "Downloading..."
            DownloadManager.STATUS_SUCCESSFUL -> "Download Completed"
            else -> "There's nothing to download"
        }
    }

    /**
     * Click callback given to every "wallpaper" fragment; it does nothing when called.
     */
    private fun wallpaperClickLogic(){

    }

}
