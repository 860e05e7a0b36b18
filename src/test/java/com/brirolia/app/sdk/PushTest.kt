/*
 * Drives push-notification handling end to end. Each test launches the push action activity with a
 * JSON payload. It then checks which activity that starts, which deep links reach the SDK listener
 * and which clicks the SDK records. Setup first moves the rating prompt's last view to now. It
 * then waits until the four statistics caches read empty, so later click checks see only this
 * test's pushes. The clicks helper reads the stored push records back as "id status" strings, in
 * stored order.
 */
package com.brirolia.app.sdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.milerix.APConst
import com.milerix.APSDK
import com.milerix.APSDKInterface
import com.milerix.manager.push.APPushActionActivity
import com.milerix.manager.push.APPushManager
import com.milerix.manager.rating.APRatingActivity
import com.milerix.utils.APPrefUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Push. */
class PushTest : AppTestBase() {

    /**
     * Builds the intent with the raw payload and the cancel flag under the extra keys the activity
     * reads. Because canceled defaults to false, a plain call models the user opening the
     * notification.
     */
    private fun open(payload: String, canceled: Boolean = false) = launch<Activity>(
        Intent(app, APPushActionActivity::class.java).putExtra("EXTRA_PUSH_PAYLOAD", payload).putExtra("EXTRA_PUSH_CANCELED", canceled))

    /**
     * Each item of PREFS_KPI_PUSHES is itself a JSON string, so it is read with getString and
     * parsed a second time. A missing key reads as "[]" and gives an empty list. For example, an
     * item with push_id p1 and status clicked becomes "p1 clicked".
     */
    private fun clicks() = JSONArray(APPrefUtils.readString("PREFS_KPI_PUSHES", "[]")).let { a ->
        (0 until a.length()).map { JSONObject(a.getString(it)).let { e -> e.getString("push_id") + " " + e.getString("status") } }
    }

    /** No rating prompt from the start; the statistics that the install sent (if any) come back and clear the pushes. */
    @Before
    fun settle() {
        // The value is in seconds, the unit the rating rules read. Setting it to now keeps the
        // time rule, which needs about a day since the last view (see RatingTest), from opening
        // the rating screen here.
        APPrefUtils.writeLong(APConst.PREF_RATING_LAST_VIEW, System.currentTimeMillis() / 1000)
        // idleUntil returns whether the condition came true. Asserting it makes setup fail if the
        // statistics sent at install never clear the caches.
        assertTrue(idleUntil {
            listOf("PREFS_STATS_SESSION_ARRAY", "PREFS_STATS_KPI_ARRAY", "PREFS_LAST_REQUEST", "PREFS_KPI_PUSHES").all { APPrefUtils.readString(it, "[]") == "[]" }
        })
    }

    @Test
    fun iconPermissionAndPushOpeningItsUrlCounted() {
        // Location is granted first, so the only permission home requests is notifications, which
        // the assertion below checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = startHome()
        assertEquals(R.drawable.ic_notifications, APPushManager.smallIconRes)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(home).lastRequestedPermission.requestedPermissions)
        val url = server.baseUrl + "/media/poi.png"
        // With an http url_redirect, the activity opens that URL through ACTION_VIEW and finishes,
        // and the click is still recorded as "p1 clicked".
        val push = open("{\"id\":\"p1\",\"url_redirect\":\"$url\"}").get()
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
        assertTrue(push.isFinishing)
        assertEquals(listOf("p1 clicked"), clicks())
    }

    @Test
    fun deepLinkRelaunchRatingAndCanceledPush() {
        // Without url_redirect, the app is relaunched through its launcher component, which
        // receives the same payload under the same extra.
        open("{\"id\":\"p2\"}")
        val relaunch = nextStarted()!!
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, relaunch.component)
        assertEquals("{\"id\":\"p2\"}", relaunch.getStringExtra("EXTRA_PUSH_PAYLOAD"))
        val links = ArrayList<String?>()
        // All other callbacks delegate to the application object, and only the deep-link callback
        // is overridden. It is set after p2, so only p3's link is collected.
        APSDK.listener = object : APSDKInterface by app {
            override fun onDeepLinkReceived(deepLink: String?) { links += deepLink }
        }
        // A redirect with the app's own scheme goes to the listener as a deep link instead of
        // starting an activity, so nextStarted stays null.
        open("{\"id\":\"p3\",\"url_redirect\":\"brirolia://poi/3\"}")
        assertEquals(listOf("brirolia://poi/3"), links)
        assertNull(nextStarted())
        // A canceled push records no click: the final list skips p4.
        open("{\"id\":\"p4\"}", canceled = true)
        startLauncher<Activity>()
        // The launcher's start requests are cleared here, so only p5's rating request remains to
        // be found.
        server.requests.clear()
        // apnl_id_rating in the payload data opens the rating screen for that campaign. This
        // happens even though settle set the last view to now, and 2 is sent as campaign_id.
        open("{\"id\":\"p5\",\"data\":{\"apnl_id_rating\":2}}")
        var rating: Intent? = null
        // The rating activity starts only after its request, so it is polled for and kept when it
        // appears.
        assertTrue(idleUntil { nextStarted()?.also { rating = it } != null })
        assertEquals(APRatingActivity::class.java.name, rating!!.component!!.className)
        assertEquals("2", server.requests.single { it.path == "/sdk/rating" }.params["campaign_id"])
        assertTrue(texts(launch<Activity>(rating!!).get().window.decorView).contains("Une nouvelle version"))
        assertEquals(listOf("p2 clicked", "p3 clicked", "p5 clicked"), clicks())
    }
}
