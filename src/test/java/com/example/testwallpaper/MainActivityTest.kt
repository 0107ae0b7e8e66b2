package com.example.testwallpaper

import com.example.testwallpaper.ui.fragment.StickerFragment
import com.ismaeldivita.chipnavigation.ChipNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheStickerTab() {
        val activity = launchMain()
        val bar = activity.findViewById<ChipNavigationBar>(R.id.chipNavigationBar)
        assertTrue(bar.findViewById<android.view.View>(R.id.menu_sticker).isSelected)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is StickerFragment)
        assertEquals("krishna-sticker-key", activity.getKey2())
    }
}
