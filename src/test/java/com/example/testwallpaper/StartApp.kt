/*
 * Prints the launched app's first screen: the app name, the tabs with the selected one in
 * brackets, the title, the visible texts of each sticker row, and the title and message of each
 * shown dialog that has a title. StoreServer stops only after the sticker list has an adapter.
 */
package com.example.testwallpaper

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StoreServer

/**
 * The start command (README): the stub server and the store page's stand-in up, MainActivity
 * launched as the launcher does, and what the screen shows printed. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Walks the view tree depth-first and keeps the non-empty text of visible TextViews; a group
     * that is not visible hides all of its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val store = StoreServer("stubs/data/store.json")
        val activity = launchMain()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sticker)
        idleUntil { list.adapter != null }
        store.stop()
        val tabs = activity.findViewById<ViewGroup>(R.id.chipNavigationBar)
        println("== " + activity.getString(R.string.app_name))
        // Each child of the navigation bar is cast to TextView, so a child of any other type
        // throws here.
        println("tabs: " + (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }
            .joinToString(" | ") { if (it.isSelected) "[${it.text}]" else "${it.text}" })
        println("title: " + activity.findViewById<TextView>(R.id.txt_title).text)
        rows(list).forEach { println("  pack: " + texts(it).joinToString(" · ")) }
        // isShowing drops dialogs already dismissed, and the title check drops dialogs that have
        // no title.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing && shadowOf(it).title != null }
            .forEach { println("dialog: ${shadowOf(it).title}: ${shadowOf(it).message}") }
    }
}
