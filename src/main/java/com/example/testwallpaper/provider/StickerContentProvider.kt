/*
 * Serves stored sticker packs to another app through four URI shapes: all pack metadata, one
 * pack's metadata, one pack's sticker list, and a sticker file. Packs are reread from Hawk on
 * every query, so packs saved later show up without restarting the provider; files come from the
 * app's files directory. Writes are refused.
 */
package com.example.testwallpaper.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.example.testwallpaper.data.api.responseModel.StickerPacksItem
import com.orhanobut.hawk.Hawk
import java.io.File

/**
 * Answers WhatsApp's queries for the packs that StickerDetailsActivity stored: their metadata and
 * stickers from Hawk's "whatsapp_sticker_packs", their files from files/stickers_asset/<identifier>/.
 */
class StickerContentProvider : ContentProvider() {

    /**
     * Each URI shape maps to a code; * matches one path segment, so stickers_asset needs exactly
     * an identifier and a file name.
     */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, "metadata", METADATA)
        addURI(AUTHORITY, "metadata/*", METADATA_SINGLE)
        addURI(AUTHORITY, "stickers/*", STICKERS)
        addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET)
    }

    // A provider starts before the Application, so Hawk may not be built yet.
    override fun onCreate(): Boolean {
        Hawk.init(context).build()
        return true
    }

    private fun packs(): ArrayList<StickerPacksItem> = Hawk.get("whatsapp_sticker_packs", ArrayList())

    /**
     * Matches by text: identifier 7 matches the segment "7", and a null identifier becomes "null".
     * No match gives null.
     */
    private fun pack(identifier: String?) = packs().firstOrNull { it.identifier.toString() == identifier }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        when (matcher.match(uri)) {
            METADATA -> metadata(packs())
            // An unknown identifier yields an empty cursor rather than an error.
            METADATA_SINGLE -> metadata(listOfNotNull(pack(uri.lastPathSegment)))
            STICKERS -> MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji")).apply {
                // Emojis are joined with commas, so ["a","b"] gives "a,b"; an unknown pack leaves
                // the cursor empty.
                pack(uri.lastPathSegment)?.getStickers()?.forEach { addRow(arrayOf(it.imageFile, it.emojis?.joinToString(","))) }
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }

    /**
     * Values follow METADATA_COLUMNS order. The iOS link is empty, the data version is "1" and the
     * no-cache column is 0. The animated flag is 1 only for "true" in any case, so "TRUE" gives 1
     * and null gives 0.
     */
    private fun metadata(packs: List<StickerPacksItem>) = MatrixCursor(METADATA_COLUMNS).apply {
        packs.forEach {
            addRow(arrayOf(it.identifier.toString(), it.name, it.publisher, it.trayImageFile, it.android_play_store_link, "",
                it.publisher_email, it.publisher_website, it.privacy_policy_website, it.license_agreement_website,
                "1", 0, if ("true".equals(it.animatedStickerPack, true)) 1 else 0))
        }
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        // Only sticker file URIs open; anything else returns null.
        if (matcher.match(uri) != STICKERS_ASSET) return null
        val segments = uri.pathSegments
        // Segment 1 is the pack identifier and segment 2 the file name, so
        // .../stickers_asset/7/a.webp opens files/stickers_asset/7/a.webp.
        val file = File(context!!.filesDir, "stickers_asset/${segments[1]}/${segments[2]}")
        // Opened read-only; a missing file makes open throw FileNotFoundException.
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    override fun getType(uri: Uri): String? = when (matcher.match(uri)) {
        METADATA -> "vnd.android.cursor.dir/vnd.$AUTHORITY.metadata"
        METADATA_SINGLE -> "vnd.android.cursor.item/vnd.$AUTHORITY.metadata"
        STICKERS -> "vnd.android.cursor.dir/vnd.$AUTHORITY.stickers"
        // Chosen by extension: only names ending in .png are PNG, and every other name is reported
        // as WebP.
        STICKERS_ASSET -> if (uri.lastPathSegment!!.endsWith(".png")) "image/png" else "image/webp"
        else -> null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    companion object {
        // URIs must carry this authority to match any code.
        const val AUTHORITY = "com.awesome.krishna.images.photo.dp.wallpapper.stickers.provider.StickerContentProvider"
        private const val METADATA = 1
        private const val METADATA_SINGLE = 2
        private const val STICKERS = 3
        private const val STICKERS_ASSET = 4
        // The order must match the values that metadata adds for each row.
        private val METADATA_COLUMNS = arrayOf(
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
            "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"
        )
    }
}
