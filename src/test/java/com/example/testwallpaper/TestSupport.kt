/*
 * Helpers shared by the tests. StubServer starts one AppServer at WallApp.getServer() the first
 * time it is read. launchMain starts MainActivity once that server and Picasso's provider exist.
 * idleUntil alternates main looper time with real sleeps until a condition holds, and rows lays
 * out a list to return its bound row views.
 */
package com.example.testwallpaper

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.example.testwallpaper.ui.activity.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import androidx.core.content.FileProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Shadows.shadowOf
import stubserver.AppServer
import java.net.ServerSocket
import java.net.URI
import java.time.Duration

/** The app's stub server, started once for all tests at the address native-lib holds. */
object StubServer {
    var server: AppServer? = null
        get() = field ?: AppServer(WallApp.getServer()).also { field = it }

    /** Runs the block while the server's port takes requests and answers none, then serves again. */
    fun silent(block: () -> Unit) {
        // Stopped and set to null, so the first read after block starts a new server.
        server!!.stop()
        server = null
        // A plain ServerSocket on the same port lets connections in but never reads from them or
        // answers; it closes when block returns.
        ServerSocket(URI(WallApp.getServer()).port).use { block() }
    }
}

/** Runs the main looper, past the lists' 600 ms delay, until the condition holds (work runs on other threads too). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each round advances the paused main looper by 100 ms of looper time, so a 600 ms delay
        // has passed after six rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        // A real sleep gives background threads time to work between checks.
        Thread.sleep(20)
    }
    // fail throws AssertionError once timeoutMs of real time is used up.
    fail("condition not met in $timeoutMs ms")
}

/** Starts the app as the launcher does, with the stub server up and Picasso's provider made, as a device makes the manifest's providers. */
fun launchMain(): MainActivity {
    StubServer.server
    // Creates PicassoProvider and attaches it under this authority, as a device does for the
    // manifest's providers.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.example.testwallpaper.com.squareup.picasso")
    // A new process has no FileProvider roots cached from an earlier test's data folder.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Lays out a list so that its rows are bound, and returns the row views. */
fun rows(list: RecyclerView): List<android.view.View> {
    list.measure(0, 0)
    // The layout is 1080 by 4000 pixels and only attached children are returned, so rows below
    // 4000 px are left out.
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}
