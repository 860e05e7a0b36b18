/*
 * Checks the rules that decide whether the SDK opens its rating screen. The inputs are a stored
 * rating launch counter, the last view time in seconds, the app's launch counter under
 * cpt_lancement and the rating configuration's active switch. ruleState writes the three stored
 * values before each attempt. nextRatingScreen waits for the started rating activity and launches
 * it, so its views can be checked.
 */
package com.brirolia.app.sdk

import android.app.Activity
import android.content.Intent
import android.view.View
import com.brirolia.app.AppTestBase
import com.milerix.APConst
import com.milerix.APModuleManagerBase
import com.milerix.R
import com.milerix.manager.rating.APRatingActivity
import com.milerix.manager.rating.APRatingManager
import com.milerix.utils.APPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rating prompt. */
class RatingTest : AppTestBase() {

    private fun now() = System.currentTimeMillis() / 1000

    /**
     * appLaunches defaults to 2, the value every prompting case here uses.
     */
    private fun ruleState(launches: Int, lastView: Long, appLaunches: Int = 2) {
        APPrefUtils.writeInteger(APConst.PREF_RATING_LAUNCHS, launches)
        APPrefUtils.writeLong(APConst.PREF_RATING_LAST_VIEW, lastView)
        APPrefUtils.writeInteger("cpt_lancement", appLaunches)
    }

    private fun nextRatingScreen(): Activity {
        var started: Intent? = null
        assertTrue(idleUntil { nextStarted()?.also { started = it } != null })
        assertEquals(APRatingActivity::class.java.name, started!!.component!!.className)
        return launch<Activity>(started!!).get()
    }

    @Test
    fun startAfterEnoughLaunchesAndTimeShowsServerCampaign() {
        // Two rating launches and a last view two days (172800 s) ago meet the rules, so starting
        // the app fetches the server campaign and shows it.
        ruleState(2, now() - 2 * 86400)
        server.requests.clear()
        startLauncher<Activity>()
        val screen = nextRatingScreen()
        assertTrue(server.requests.any { it.path == "/sdk/rating" })
        assertTrue(texts(screen.window.decorView).containsAll(listOf("Vous aimez le guide ?", "Donnez-lui une note sur le store, cela nous aide beaucoup.")))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ap_rating_feedback).visibility)
        // Showing the screen resets the counter to 0. The default of -1 would show up if the key
        // were removed instead.
        assertEquals(0, APPrefUtils.readInteger(APConst.PREF_RATING_LAUNCHS, -1))
        tap(screen.findViewById(R.id.ap_rating_rate))
        // The rate button opens the store page for the app's own package, then the screen
        // finishes.
        assertEquals("market://details?id=com.brirolia.app", nextStarted()!!.dataString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun launchTimeAndSwitchRulesGateTheRequest() {
        // A last view of now keeps the app start itself from prompting. The requests that start
        // made are cleared afterwards.
        ruleState(0, now())
        startLauncher<Activity>()
        server.requests.clear()
        val conf = APModuleManagerBase.onlineConfiguration!!.components.rating
        // None of these attempts may reach /sdk/rating, as the final count of 1 shows. The cases
        // are: 5 rating launches but 1 app launch; 1 rating launch, which start raises to 2; 86000
        // s since the last view, under 86400; a last view of 0, which start replaces with now; and
        // the switch off.
        ruleState(5, now() - 86400, appLaunches = 1)
        APRatingManager.start(conf, false)
        ruleState(1, now() - 86400)
        APRatingManager.start(conf, false)
        assertEquals(2, APPrefUtils.readInteger(APConst.PREF_RATING_LAUNCHS, -1))
        ruleState(2, now() - 86000)
        APRatingManager.start(conf, false)
        ruleState(2, 0)
        APRatingManager.start(conf, false)
        // The 5-second delta allows for time passing between start and the check.
        assertEquals(now().toDouble(), APPrefUtils.readLong(APConst.PREF_RATING_LAST_VIEW, 0).toDouble(), 5.0)
        conf.active = false
        ruleState(2, now() - 86400)
        APRatingManager.start(conf, false)
        conf.active = true
        ruleState(2, now() - 86400)
        // Only this forced call, with the switch back on, requests the campaign.
        APRatingManager.start(conf, true)
        val screen = nextRatingScreen()
        assertEquals(1, server.requests.count { it.path == "/sdk/rating" })
        tap(screen.findViewById(R.id.ap_rating_feedback))
        // Feedback starts a mailto intent, while the rate button in the first test opens the
        // store.
        assertEquals("mailto:contact@heritage-tour.example", nextStarted()!!.dataString)
    }
}
