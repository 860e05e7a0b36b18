package com.brirolia.app

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brirolia.app.data.model.District
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.stub.ContentServer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.gson.JsonParser
import com.milerix.APModuleManagerBase
import com.milerix.manager.text.APTextManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.File
import java.time.Duration

/**
 * Runs the app the way its users do: Robolectric is the device, the app starts from its manifest
 * (MainApplication, then the launcher activity) and talks to the content server stand-in of
 * stubs/server, which the web-service base URL setting points at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        val server: ContentServer by lazy { ContentServer().also { it.start() } }

        @BeforeClass
        @JvmStatic
        fun pointAtServer() {
            System.setProperty("milerix.ws.url", server.baseUrl)
        }
    }

    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the network threads run until [done] holds, for at most [seconds]. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * Runs [block] while the app's web-service calls wait, as on a slow network, then lets them go
     * and idles while their answers come back.
     */
    fun slowNetwork(block: () -> Unit) {
        val io = TestScheduler()
        RxJavaHooks.setOnIOScheduler { io }
        try {
            block()
        } finally {
            RxJavaHooks.setOnIOScheduler(null)
        }
        io.triggerActions()
        idleUntil(1) { false }
    }

    /** Advances the device clock, running what was posted for that time. */
    fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Starts the activity that [intent] names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /** The launcher activity, from the launcher intent of the manifest. */
    fun <T : Activity> startLauncher(): ActivityController<T> =
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** The next activity the app asked Android to start, if any. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the app from its launcher and follows the splash to the home screen, whose map has its districts. */
    fun startHome(closeIntro: Boolean = true): HomeActivity {
        startLauncher<Activity>()
        // On a device the SDK's /sdk/texts answer, when it asks for one, is applied within the splash's 3 s,
        // which the test clock skips.
        if (APModuleManagerBase.onlineConfiguration!!.components.textManager.active) {
            val texts = serverTexts()
            assertTrue(idleUntil { JsonParser.parseString(APTextManager.strings.toString()) == texts })
        }
        advance(3)
        val home = launch<HomeActivity>(nextStarted()!!).get()
        idleUntil { map(home).markers.isNotEmpty() }
        if (closeIntro) shownDialog()?.findViewById<View>(R.id.button_exit)?.performClick()
        idle()
        return home
    }

    /** The texts that the server stand-in answers to /sdk/texts for the SDK's language. */
    private fun serverTexts() = APTextManager.language.let { lang ->
        JsonParser.parseString(File(ContentServer.defaultDataDir(), "texts_${lang}_${lang.uppercase()}.json").readText()).asJsonObject["items"]
    }

    /** The map of the map stand-in shown by [activity] (the first MapView on screen). */
    fun map(activity: Activity): GoogleMap = map(activity.window.decorView)

    /** The map of the first MapView under [root]. */
    fun map(root: View): GoogleMap {
        var map: GoogleMap? = null
        views(root, MapView::class.java).firstOrNull()?.getMapAsync { map = it }
        idle()
        return map ?: error("no map on screen")
    }

    /** Taps the district's pin on the home map, then its bottom sheet: the district page. */
    fun openDistrict(home: HomeActivity, id: Int): DistrictDetailFragment {
        tap(map(home).markers.first { (it.tag as? District)?.id == id }.view)
        tap(home.findViewById(R.id.touch_area))
        return top(home) as DistrictDetailFragment
    }

    /** Grants the location permission and puts the device at [lat], [lng]. */
    fun locate(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else emptyList()

    /** The texts shown under [root]. */
    fun texts(root: View): List<String> =
        views(root, TextView::class.java).filter { it.isShown }.map { it.text.toString() }.filter { it.isNotBlank() }

    /** The shown view whose text is [text], as a user finds it. */
    fun viewWithText(root: View, text: String): TextView =
        views(root, TextView::class.java).firstOrNull { it.isShown && it.text.toString() == text }
            ?: error("no \"$text\" on screen: ${texts(root)}")

    fun tap(view: View?) {
        assertNotNull(view)
        view!!.performClick()
        idle()
    }

    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The fragment on top of the home screen's container. */
    fun top(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isAdded && it.view != null }
}
