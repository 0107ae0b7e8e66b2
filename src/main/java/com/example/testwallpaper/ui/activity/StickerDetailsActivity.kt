/*
 * Shows one sticker pack from the launching intent as a three-column grid of image URLs and, on
 * the add button, saves the pack to app storage and asks another app to enable it. The add click
 * runs the tray-image task. Its onPostExecute records the pack in Hawk and starts one sticker task
 * per sticker in parallel. Each sticker task stores one file and bumps the shared progress
 * counter, and the task that sees the counter at the sticker count plus one sends the enable
 * intent. URL prefixes come from the native getKeyAnimated().
 */
package com.example.testwallpaper.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.R
import com.example.testwallpaper.common.AppUtil
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.example.testwallpaper.data.api.responseModel.StickersItem
import com.example.testwallpaper.ui.adapter.StickerDetailsAdapter
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.orhanobut.hawk.Hawk
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class StickerDetailsActivity : AppCompatActivity() {

    var stickerPack: StickerPacksItem?=null
    /**
     * Points at the pack's own list once setUpUI finds a pack; it stays an empty list when the
     * intent carries none.
     */
    var stickers: List<StickersItem> ?= ArrayList()
    /**
     * One full image URL per sticker, in the pack's order, handed to StickerDetailsAdapter for the
     * grid.
     */
    var strings: ArrayList<String> ?= ArrayList()
    var adapter: StickerDetailsAdapter?= null
    var progressDialog: ProgressDialog?=null

    /**
     * Stays empty unless the intent carries "sticker_type"; any value other than "animated" (case
     * ignored) picks the png URLs.
     */
    var stickerType: String =""

    /**
     * Root folder for saved files; each pack gets a subfolder named by its identifier. It is set
     * in setUpUI before any task can run.
     */
    var mainPath : String = ""

    /**
     * One for the tray image plus one per stored sticker, so a fully saved pack of n stickers ends
     * at n + 1.
     */
    var progress : Int?=0

    var interstitialAd: InterstitialAd?=null
    var adsListener: InterstitialAdListener?=null

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_details)
        setUpUI()
    }

    private fun setUpUI()
    {
        // The external functions declared below resolve only after this load, so it must come
        // before the first getKeyAnimated call.
        System.loadLibrary("native-lib")
        setUpInterstitialAds()
        mainPath = filesDir.toString() +"/stickers_asset"


        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { onBackPressed() }

        if (intent.getStringExtra("sticker_type") != null)
        {
            stickerType = intent.getStringExtra("sticker_type")!!

        }
        // Without a pack nothing below runs: the title, grid and add button keep their layout
        // defaults.
        stickerPack=intent.getParcelableExtra<StickerPacksItem>("stickerpack")

        if (stickerPack!=null)
        {
            findViewById<AppCompatTextView>(R.id.txt_title).text = stickerPack?.name
            stickers = stickerPack?.stickers
            strings = ArrayList()

            // Example: imageFile "cats/cat1.webp" gives prefix + "/uploads/png/cats/cat1.png"
            // here; an animated pack keeps the webp name under "/uploads/webp/".
            if (stickerType.equals("animated", true))
            {
                for (item in stickers!!) {
                    strings?.add(getKeyAnimated() +"/uploads/webp/" + item.imageFile!!)
                }
            }
            else
            {
                for (item in stickers!!) {
                    strings?.add(getKeyAnimated() +"/uploads/png/" + item.imageFile?.replace(".webp",".png"))
                }
            }


            adapter = StickerDetailsAdapter(stickerType,stickerPack?.name,strings!!,this)
            val layoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

            findViewById<AppCompatTextView>(R.id.add_to_whatsapp)?.setOnClickListener {
                // Each click restarts the count, because the final check in the sticker tasks
                // compares it against the pack size plus one.
                progress = 0
                loadInterstitialAds()
                progressDialog = ProgressDialog(this)
                // The dialog can't be cancelled, so the screen stays blocked until a task's
                // onPostExecute dismisses it.
                progressDialog?.setCancelable(false)
                progressDialog?.setIndeterminate(false)
                progressDialog?.setMessage("Working...");
                progressDialog?.show()
                // Only the tray task starts here. The sticker downloads start from its
                // onPostExecute, so they never run before the tray image is stored.
                DownloadTrayImageFileFromURL().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR)

            }
        }
    }



    /**
     * Copies the stream into mainPath/identifier/name, creating folders and replacing any old
     * file. The stream is read to its end but not closed here; the caller's use block closes it.
     * Failures are printed, then rethrown.
     */
    @Throws(IOException::class)
    fun SaveWebImage(input: InputStream, name: String, identifier: String) {

        val file = File("$mainPath/$identifier")

        file.mkdirs()

        val destFile = File(file, name)
        if (destFile.exists()) {
            destFile.delete()
        }
        try {
            val output = FileOutputStream(destFile)

            output.use { stream ->
                val data = ByteArray(DEFAULT_BUFFER_SIZE)
                var count: Int
                while (true) {
                    count = input.read(data)
                    if (count == -1) break
                    stream.write(data, 0, count)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The caller counts the sticker as saved only when this returns.
            throw e
        }
        Log.e("MY PATH", destFile.absolutePath)
        if (destFile.exists()) {
            Log.e("MY PATH", "exit")
        } else {
            Log.e("MY PATH", "not exist")
        }
    }

    /**
     * Encodes the bitmap as WebP at quality 90 into mainPath/identifier/name, replacing any old
     * file.
     */
    fun SaveImage(finalBitmap: Bitmap, name: String,identifier: String) {
        val file = File("$mainPath/$identifier")
        file.mkdirs()
        val destFile = File(file, name)
        if (destFile.exists()) {
            destFile.delete()
        }
        try {

            val out = FileOutputStream(destFile)
            // WEBP_LOSSY exists only from Android R on; older releases take the plain WEBP format.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                finalBitmap.compress(Bitmap.CompressFormat.WEBP, 90, out)
            }else
            {
                finalBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 90, out)
            }
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // The caller counts the sticker as saved only when this returns.
            throw e
        }

    }

    /**
     * Asks the sticker-handling app to enable the pack, passing its identifier, its name and a
     * provider authority. The reply comes back in onActivityResult under ADD_PACK.
     */
    private fun setUpStickerInstallingProcess()
    {
        try {
            val intent = Intent()
            intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
            intent.putExtra("sticker_pack_id", "${stickerPack?.identifier}")
            intent.putExtra(
                    "sticker_pack_authority",
                    "com.awesome.krishna.images.photo.dp.wallpapper.stickers.provider.StickerContentProvider"
            )
            intent.putExtra("sticker_pack_name", stickerPack?.name)

            startActivityForResult(intent, ADD_PACK)
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }catch (e: Exception)
        {
            // Reached when, for example, no activity handles the action and startActivityForResult
            // throws.
            Toast.makeText(this,"error",Toast.LENGTH_LONG).show()
        }

    }


    private val ADD_PACK = 200
    private val TAG = "StickerDetailsActivity"
    /**
     * Only a cancel that carries "validation_error" is acted on, and only by logging it; success
     * and other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PACK) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    val validationError = data.getStringExtra("validation_error")
                    if (validationError != null) {
                        Log.e(TAG, "Validation failed:" + validationError)
                    }
                }
            }
        }
    }

    /**
     * Chooses the path by shape: an image taller than wide goes to scaleBitmapH, while a wide or
     * square one goes to scaleBitmapW.
     */
    fun scaleBitmap(bitmapGived: Bitmap, wantedWidth: Int, wantedHeight: Int): Bitmap? {
        return if (bitmapGived.height > bitmapGived.width) {
            scaleBitmapH(bitmapGived, wantedWidth, wantedHeight)
        } else {
            scaleBitmapW(bitmapGived, wantedWidth, wantedHeight)
        }
    }

    /**
     * Centers the image on a transparent square as tall as the image, then stretches that square
     * to the wanted size. Example: 300x600 lands in a 600x600 square at x 150..450, then is scaled
     * by 512/600 on each axis.
     */
    fun scaleBitmapH(bitmapGived: Bitmap, wantedWidth: Int, wantedHeight: Int): Bitmap? {
        val output = Bitmap.createBitmap(
                bitmapGived.height,
                bitmapGived.height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        canvas.drawBitmap(
                bitmapGived,
                Rect(0, 0, bitmapGived.width, bitmapGived.height),
                Rect(
                        (output.width - bitmapGived.width) / 2,
                        (output.height - bitmapGived.height) / 2,
                        (output.width + bitmapGived.width) / 2,
                        bitmapGived.height
                ),
                null
        )
        return getFinalBitmap(output, wantedWidth, wantedHeight)
    }

    /**
     * Stretches the whole bitmap to exactly wantedWidth x wantedHeight with separate x and y
     * factors, so its aspect ratio is kept only if the input already has the same one.
     */
    fun getFinalBitmap(bitmapGived: Bitmap, wantedWidth: Int, wantedHeight: Int): Bitmap {
        val output =
            Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val m = Matrix()
        m.setScale(
                wantedWidth.toFloat() / bitmapGived.getWidth(),
                wantedHeight.toFloat() / bitmapGived.getHeight()
        )
        canvas.drawBitmap(
            bitmapGived,
            m,
            Paint()
        )
        return output
    }

    /**
     * Fits the image to the full width and centers it vertically on a transparent canvas. Example:
     * 800x400 into 512x512 gives scale 0.64, so a 512x256 image is drawn at y 128; a square input
     * fills the canvas.
     */
    fun scaleBitmapW(originalImage: Bitmap, width: Int, height: Int): Bitmap? {
        val background = Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_8888
        )
        val originalWidth = originalImage.width.toFloat()
        val originalHeight = originalImage.height.toFloat()
        val canvas = Canvas(background)
        val scale = width / originalWidth
        val xTranslation = 0.0f
        val yTranslation = (height - originalHeight * scale) / 2.0f
        val transformation = Matrix()
        transformation.postTranslate(xTranslation, yTranslation)
        // preScale after postTranslate makes the scale act first, so the translation is counted in
        // output pixels.
        transformation.preScale(scale, scale)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(originalImage, transformation, paint)
        return background
    }


    external fun getKey11(): String

    external fun getKeyAnimated(): String

    /**
     * Downloads and stores one sticker, given its position in the pack as a string.
     */
    inner class DownloadOneStickerFileFromURL : AsyncTask<String, String, String>() {
        protected override fun onProgressUpdate(vararg values: String?) {
        }

        override fun doInBackground(vararg params: String): String? {
            try {
                val imagesQty = stickerPack?.stickers?.size
                Log.d("adapter", "onClick: $imagesQty")
                Log.e("<><><>Try5","${stickerPack?.trayImageFile}")
                // params[0] is the sticker's position in the pack. A non-numeric or out-of-range
                // value throws, and the throw is caught below.
                val item = stickerPack?.stickers?.get(params[0].toInt())

                var urlImg = ""
                // The URL is chosen by stickerType from the intent, while the storage branch below
                // is chosen by the pack's own animatedStickerPack field.
                if (stickerType.equals("animated", true))
                {
                    urlImg = getKeyAnimated()+"/uploads/webp/" + item?.imageFile
                }
                else
                {
                    urlImg = getKeyAnimated()+"/uploads/png/" + item?.imageFile?.replace(".webp",".png")
                }

                System.out.println("Downloading$urlImg")

                val url = URL(urlImg)

                // Animated packs keep the downloaded bytes as they are; other packs are decoded,
                // fitted to 512x512 and re-encoded as WebP.
                if ("true".equals(stickerPack?.animatedStickerPack, ignoreCase = true))
                {
                    val connection = url.openConnection()
                    connection.connect()
                    val bis = BufferedInputStream(
                            url.openStream(), DEFAULT_BUFFER_SIZE
                    )

                    // Keeps the text after the last slash: "cats/cat1.webp" gives "cat1.webp", and
                    // a name with no slash is kept whole.
                    val imgName = item?.imageFile?.substring(item.imageFile.lastIndexOf("/") + 1)
                    bis.use { SaveWebImage(it,imgName!!,"${stickerPack?.identifier}") }
                    Log.e("PACKSTICKER","${item?.imageFile}")

                    // The sticker tasks run side by side: each adds its one under the lock.
                    synchronized(this@StickerDetailsActivity) { progress = progress!! + 1 }
                    // Integer percent of the pack: with 30 stickers, a counter of 15 gives 50.
                    publishProgress("" + ((progress!! * 100 / (stickerPack?.stickers?.size!!))))
                }
                else
                {
                    val connection = url.openConnection()
                    connection.connect()
                    val bis = BufferedInputStream(
                            url.openStream(), DEFAULT_BUFFER_SIZE
                    )
                    // A null from decodeStream fails the non-null parameter check of scaleBitmap,
                    // and that exception is caught below.
                    val bitmap =  bis.use { BitmapFactory.decodeStream(it) }


                    val _bitmap = scaleBitmap(bitmap,512,512)
                    // The stored name swaps ".png" for ".webp" to match the WebP encoding done in
                    // SaveImage.
                    val imgName = item?.imageFile?.substring(item.imageFile.lastIndexOf("/") + 1)?.replace(".png",".webp")
                    SaveImage(_bitmap!!,imgName!!,"${stickerPack?.identifier}")
                    Log.e("PACKSTICKER",item?.imageFile!!)
                    // The sticker tasks run side by side: each adds its one under the lock.
                    synchronized(this@StickerDetailsActivity) { progress = progress!! + 1 }
                    publishProgress("" + ((progress!! * 100 / (stickerPack?.stickers?.size!!))))
                }


            } catch (e: Exception) {
                e.printStackTrace()
                // A sticker that could not be fetched or written: the pack is not sent.
                return e.toString()
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        override fun onPostExecute(result: String?) {
            progressDialog?.dismiss()
            if (result != null) {
                Toast.makeText(this@StickerDetailsActivity, "Download Failed. Try Again.", Toast.LENGTH_LONG).show()
            }
            // Only the task that observes the counter at the sticker count plus one, meaning the
            // tray and every sticker are done, sends the enable intent.
            if (progress == stickerPack?.stickers!!.size+1) {
                setUpStickerInstallingProcess()
            }
        }
    }

    /**
     * Downloads the pack's tray image, scales it to 96x96 and stores it through
     * AppUtil.SaveTrayImage before any sticker is fetched.
     */
    inner class DownloadTrayImageFileFromURL : AsyncTask<String, String, String>() {
        protected override fun onProgressUpdate(vararg values: String?) {
        }


        override fun doInBackground(vararg params: String): String? {
            try {
                println("Downloading Tray Image")

                val urlTrayImg = getKeyAnimated()+"/uploads/cache/tray_image/uploads/png/" + stickerPack?.trayImageFile


                val url = URL(urlTrayImg)
                val connection = url.openConnection()

                connection.connect()

                val bis = BufferedInputStream(
                        url.openStream(), DEFAULT_BUFFER_SIZE
                )
                val _bitmap = Bitmap.createScaledBitmap(bis.use { BitmapFactory.decodeStream(it) },96,96,false)
                AppUtil.SaveTrayImage(mainPath,_bitmap, urlTrayImg,"${stickerPack?.identifier}")

                println("Tray Image has been downloaded")

                // No lock is needed here, since the sticker tasks that also bump the counter start
                // only after this task has finished.
                progress = progress!! + 1
                // With an empty sticker list this divides by zero; the exception is caught below
                // and reported as a failed download.
                publishProgress("" + (((progress!!) * 100 / (stickerPack?.stickers?.size!!))))

            } catch (e: Exception) {
                e.printStackTrace()
                return e.toString()
            }

            return null
        }


        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            // Without its tray image the pack can't be added: nothing is stored or fetched.
            if (result != null) {
                progressDialog?.dismiss()
                Toast.makeText(this@StickerDetailsActivity, "Download Failed. Try Again.", Toast.LENGTH_LONG).show()
                return
            }

            // Reads the stored pack list; a null stored value becomes an empty list.
            val temp = Hawk.get("whatsapp_sticker_packs", ArrayList<StickerPacksItem>())
            val stickerPackList : ArrayList<StickerPacksItem> = temp ?: ArrayList()

            // drop every stored pack with the same identifier before re-adding it
            var i = 0
            while (i < stickerPackList.size) {
                if (stickerPackList[i].identifier?.let{ it == stickerPack?.identifier } ?: false)
                {
                    stickerPackList.removeAt(i)
                    Log.e("PACKSTICKER","DELETED")
                    // Stepping back keeps i on the item that slid into the removed slot. Example:
                    // [A, A, B] with identifier A loses both A entries and keeps B.
                    i--
                }
                i++
            }
            // The pack is recorded before its files are fetched, so it stays in the list even if a
            // sticker download fails later.
            stickerPackList.add(stickerPack!!)
            Hawk.put("whatsapp_sticker_packs", stickerPackList)


            // One task per sticker, all on the thread pool, so they run side by side and finish in
            // any order.
            for (i in 0 until stickerPack?.stickers?.size!!) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    DownloadOneStickerFileFromURL().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            "" + i
                    )
                }
                else
                {
                    DownloadOneStickerFileFromURL().execute("" + i)
                }
            }
        }
    }

    /**
     * Builds the ad and its listener once. loadInterstitialAds dereferences both, and setUpUI runs
     * this before the add button gets its listener.
     */
    private fun setUpInterstitialAds()
    {
        interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID")
        // Create listeners for the Interstitial Ad
        adsListener=object: InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
            }
            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
            }
            override fun onError(ad: Ad?, adError: AdError?) {
                Log.e("<><><>", adError?.errorMessage!!)
            }
            override fun onAdLoaded(ad: Ad?) {
                // The ad is shown as soon as it has loaded.
                interstitialAd!!.show()
                // Interstitial ad is loaded and ready to be displayed
            }
            override fun onAdClicked(ad: Ad?) {
                // Ad clicked callback
            }
            override fun onLoggingImpression(ad: Ad?) {
            }
        }
    }

    /**
     * Starts a fresh load on each add click; the ad is shown in onAdLoaded.
     */
    private fun loadInterstitialAds()
    {

        interstitialAd!!.loadAd(
                interstitialAd!!.buildLoadAdConfig()
                        .withAdListener(adsListener)
                        .build())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad along with the activity.
        interstitialAd?.destroy()
    }
}
