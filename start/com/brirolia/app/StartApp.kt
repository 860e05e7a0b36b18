package com.brirolia.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.brirolia.app.data.model.District
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command of the README (not a test): Robolectric plays the device. It runs the content
 * server stand-in as its own process, points the web-service base URL at it, starts the app from its
 * manifest through the launcher intent, lets the splash open the home screen, waits for the map's
 * districts, then prints what the screen shows and saves a PNG of it. With -Dsection=<name> (a menu
 * entry: discover, characters, chronology, news, favorites, bibliography, partners, about) it opens
 * that section the way a user does, from the menu button, and shows it the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
            server = ProcessBuilder("java", "-cp", classPath, "com.brirolia.stub.ContentServer", "0").start()
            val url = server.inputStream.bufferedReader().readLine() ?: error("the content server did not start")
            System.setProperty("milerix.ws.url", url)
            println("content server: $url")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.destroy()
        }
    }

    private fun idleUntil(seconds: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    private fun <T : View> find(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { find(root.getChildAt(it), type) }
        else emptyList()

    /** Prints the visible texts of the screen and of a dialog shown over it, and draws both into a PNG. */
    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        println("== $name: ${activity.javaClass.simpleName}")
        listOfNotNull(root, dialog).flatMap { find(it, TextView::class.java) }.filter { it.isShown && it.text.isNotBlank() }
            .forEach { println("  text: ${it.text}") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.absolutePath}")
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash screen did not open the home screen (offline?)")
        @Suppress("UNCHECKED_CAST")
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()

        var map: GoogleMap? = null
        check(idleUntil(20) { find(home.window.decorView, MapView::class.java).isNotEmpty() }) { "no map on the home screen" }
        find(home.window.decorView, MapView::class.java).first().getMapAsync { map = it }
        check(idleUntil(20) { map?.markers?.isNotEmpty() == true }) { "the map's districts did not load" }
        show(home, "home")
        map!!.markers.mapNotNull { it.tag as? District }.forEach { println("  district on the map: ${it.name}") }

        val section = System.getProperty("section")?.takeIf { it.isNotBlank() } ?: return
        // The intro pop-up of the first launches is closed first, as a user would.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.button_discover)?.performClick()
        home.findViewById<View>(R.id.toolbar_left_button)!!.performClick()
        idleUntil(2) { false }
        val id = listOf("${section}_title", section).map { home.resources.getIdentifier(it, "id", home.packageName) }
            .firstOrNull { it != 0 && home.findViewById<View>(it) != null } ?: error("no menu entry named $section")
        home.findViewById<View>(id)!!.performClick()
        idleUntil(3) { false }
        show(home, section)
    }
}
