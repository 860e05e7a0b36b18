package com.brirolia.app.screens

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.presentation.features.home.HomeActivity
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Ways a user reaches the app's screens from the home screen, and what they show. */
abstract class ScreenTestBase : AppTestBase() {

    lateinit var home: HomeActivity

    /** The view of the screen on top. */
    val screen: View get() = top(home)!!.requireView()

    fun <T : View> find(id: Int): T = screen.findViewById(id)

    fun text(id: Int) = find<TextView>(id).text.toString()

    fun string(key: String) = APTextManager.getString(key)

    /** Whether the home screen shows [texts] (snackbars included), once the next frames are drawn. */
    fun shows(vararg texts: String) = idleUntil(5) { frames(); texts(home.window.decorView).containsAll(texts.toList()) }

    /** Lets the next frames draw (layout of lists, pagers and scrolls). */
    fun frames(count: Int = 1) = repeat(count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /** Taps the district's pin on the map, then its bottom sheet. */
    fun openDistrict(id: Int): View {
        openDistrict(home, id)
        frames()
        return screen
    }

    /** Opens the navigation menu from the screen on top and taps [entry]. */
    fun openMenu(entry: Int) {
        tap(find(R.id.toolbar_left_button))
        tap(find(entry))
        frames()
    }

    /** The row of [list] that shows [text], once loaded and scrolled to as a user would. */
    fun row(list: RecyclerView, text: String): View {
        idleUntil { frames(); list.childCount > 0 }
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            frames()
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }?.let { return it }
        }
        error("no row \"$text\" in the list")
    }

    fun drawableOf(view: View?) = shadowOf((view as ImageView).drawable).createdFromResId

    /** The intent a chooser started by the app offers to share. */
    fun shared(): Intent {
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
    }

    /** Lets Robolectric's media player open [url]. */
    fun playable(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))

    /** Runs [block] with HTTP(S) calls to outside hosts (not the loopback server) sent to the stand-in instead. */
    fun offFixedHosts(block: () -> Unit) {
        val keys = listOf("http", "https").flatMap { listOf("$it.proxyHost", "$it.proxyPort") }
        keys.forEach { System.setProperty(it, if (it.endsWith("Host")) "127.0.0.1" else server.baseUrl.substringAfterLast(":")) }
        try {
            block()
        } finally {
            keys.forEach { System.clearProperty(it) }
        }
    }
}
