/*
 * Calls MainRepository directly against StubServer, with the two keys read from a MainActivity
 * that is built but not started, and checks the files, pack ids and flags each endpoint answers
 * with. The files lambda turns each wallpaper into the last path part of its wallpaper_large, so
 * order and content compare as plain lists.
 */
package com.example.testwallpaper

import com.example.testwallpaper.data.api.ApiHelperImpl
import com.example.testwallpaper.data.api.RetrofitBuilder
import com.example.testwallpaper.data.repository.MainRepository
import com.example.testwallpaper.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {

    @Test
    fun eachCallReturnsTheServersAnswer() = runBlocking {
        // Reading the property starts the server if no earlier test has.
        StubServer.server
        // get() without setup gives the activity without running onCreate, and the keys are read
        // from it.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        val key1 = main.getKey1()!!
        val key2 = main.getKey2()!!
        val repository = MainRepository(ApiHelperImpl(RetrofitBuilder.apiService))
        val files = { r: retrofit2.Response<com.example.testwallpaper.data.api.responseModel.GetWallpaperResponse> ->
            r.body()!!.data!!.map { it.wallpaper_large!!.substringAfterLast("/") } }

        // The third argument sets the order: "1" gives d2 before d1 and "0" gives d1 before d2.
        assertEquals(listOf("d2.png", "d1.png"), files(repository.getWallpaper("creative kriahna dp", "1", key1)))
        assertEquals(listOf("d1.png", "d2.png"), files(repository.getWallpaper("creative kriahna dp", "0", key1)))
        // The two-argument call mixes GIF, DP and wallpaper files in one list, each group in
        // descending order.
        assertEquals(listOf("g2.gif", "g1.gif", "d2.png", "d1.png", "w3.png", "w2.png", "w1.png"), files(repository.getWallpaper("1", key1)))
        assertEquals(listOf(1, 3), repository.getCategory(key2, "1").body()!!.stickerPacks!!.map { it.identifier })
        assertEquals(listOf(2, 4), repository.getSubCategory("2", "21", key2).body()!!.stickerPacks!!.map { it.identifier })
        // Subcategory 22 answers with an empty pack list, not an error and not a null list.
        assertEquals(0, repository.getSubCategory("2", "22", key2).body()!!.stickerPacks!!.size)
        // The animated list is fetched by a full URL built from baseUrl2 with the key as a query
        // parameter; animatedStickerPack comes back as the strings "true" and "false".
        assertEquals(listOf("false", "false", "true", "true"),
            repository.getAnimatedSticker(WallApp().baseUrl2 + "?key=" + key2).body()!!.map { it.animatedStickerPack })
        // a key of the other kind is refused
        assertEquals(401, repository.getWallpaper("1", key2).code())
        assertEquals(401, repository.getCategory(key1, "1").code())
    }
}
