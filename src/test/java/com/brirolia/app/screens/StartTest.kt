/*
 * Checks the splash screen's three-second wait before HomeActivity, its behaviour when paused or
 * offline, and the intro dialog on early launches. advance moves the clock by whole seconds.
 * nextStarted returns the next intent the app started, or null, which lets a test see that no
 * second start happened.
 */
package com.brirolia.app.screens

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.brirolia.app.AppTestBase
import com.brirolia.app.R
import com.brirolia.app.presentation.features.home.HomeActivity
import com.milerix.manager.text.APTextManager
import com.milerix.utils.APPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Start and intro pop-up. */
class StartTest : AppTestBase() {

    @Test
    fun splashLoadsTextsThenOpensHomeAfterThreeSeconds() {
        startLauncher<Activity>()
        advance(2)
        assertNull(nextStarted())
        // Nothing has started at 2 seconds; the third second starts HomeActivity, after which the
        // texts for en_EN are fetched.
        advance(1)
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(idleUntil { server.requests.any { it.path == "/sdk/texts" && it.params["locale"] == "en_EN" } })
        assertEquals("OK", APTextManager.getString("ok"))
    }

    @Test
    fun splashLeftThenResumedOpensHomeOnce() {
        val splash = startLauncher<Activity>()
        // Time spent paused starts nothing; after resume a full 3 seconds runs again, and home
        // opens only once.
        splash.pause()
        advance(3)
        assertNull(nextStarted())
        splash.resume()
        advance(3)
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(nextStarted())
    }

    @Test
    fun offlineSplashStays() {
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        startLauncher<Activity>()
        // With no network the splash starts nothing even after 5 seconds.
        advance(5)
        assertNull(nextStarted())
    }

    @Test
    fun introShowsOnFirstThreeLaunchesAndClosesFromBothButtons() {
        // With the launch count reset, the next three startHome calls show the intro and the
        // fourth does not.
        APPrefUtils.writeInteger("shared_launch_count", 0)
        startHome(closeIntro = false)
        val dialog = shownDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains(APTextManager.getString("intro_title")))
        tap(dialog.findViewById(R.id.button_discover))
        assertNull(shownDialog())
        startHome(closeIntro = false)
        tap(shownDialog()!!.findViewById(R.id.button_exit))
        assertNull(shownDialog())
        startHome(closeIntro = false)
        shownDialog()!!.dismiss()
        startHome(closeIntro = false)
        assertNull(shownDialog())
    }
}
