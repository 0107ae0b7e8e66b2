/*
 * Writes a bitmap as a PNG file inside a per-pack folder, creating the folder first.
 */
package com.example.testwallpaper.common

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object AppUtil {

    /**
     * Saves a pack's tray image as PNG under mainPath/identifier, named after the last part of
     * its address, as WhatsApp reads it from the sticker provider.
     */
    @JvmStatic
    fun SaveTrayImage(mainPath: String, bitmap: Bitmap, path: String, identifier: String) {
        val folder = File("$mainPath/$identifier")
        folder.mkdirs()
        // The name is the text after the last slash, so "a/b/tray.png" gives "tray.png" and a name
        // with no slash is kept whole; an existing file is overwritten.
        FileOutputStream(File(folder, path.substring(path.lastIndexOf("/") + 1))).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
    }
}
