/*
 * Checks that statistics are kept in four preference caches, sent in one POST and cleared once the
 * server has them. The statistics are sessions, KPIs, last requests and push clicks. settle waits
 * for what the install sent to clear the caches, then empties the server's list of received
 * bodies, so each test counts only its own sends. cleared reads all four caches as empty, a
 * missing key counting as empty.
 */
package com.brirolia.app.sdk

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.brirolia.app.AppTestBase
import com.brirolia.app.MainApplication
import com.brirolia.app.presentation.features.home.HomeActivity
import com.milerix.manager.push.APPushManager
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.stats.entities.APKpi
import com.milerix.utils.APPrefUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Statistics. */
class StatsTest : AppTestBase() {

    private val caches = listOf("PREFS_STATS_SESSION_ARRAY", "PREFS_STATS_KPI_ARRAY", "PREFS_LAST_REQUEST", "PREFS_KPI_PUSHES")

    private fun cleared() = caches.all { APPrefUtils.readString(it, "[]") == "[]" }

    /** Lets the statistics that the install sent (if any) come back and clear the caches. */
    @Before
    fun settle() {
        assertTrue(idleUntil { cleared() })
        server.statistics.clear()
    }

    @Test
    fun sessionKpisAndRequestsSentAtNextStartThenCleared() {
        // The splash opens home three seconds later. Waiting for markers lets home's district
        // request and map KPI happen before it is destroyed.
        startLauncher<Activity>()
        advance(3)
        val home = launch<HomeActivity>(nextStarted()!!)
        idleUntil { map(home.get()).markers.isNotEmpty() }
        home.destroy()
        // The session is cached when home is destroyed; nothing is sent until the next install.
        assertFalse(cleared())
        // A fresh MainApplication attach runs installation again, which sends the saved state as
        // one body.
        shadowOf(MainApplication()).callAttach(app.baseContext)
        assertTrue(idleUntil { server.statistics.isNotEmpty() && cleared() })
        val body = JSONObject(server.statistics.single())
        val session = body.getJSONArray("sessions").getJSONObject(0)
        assertTrue(session.getString("uuid").isNotEmpty() && session.getLong("start") <= session.getLong("end"))
        assertTrue(names(body.getJSONArray("kpis"), "name").contains("view_map"))
        // Each last request records the action path and the HTTP code the app got, here 200 for
        // /districts/.
        val districts = (0 until body.getJSONArray("last_requests").length()).map { body.getJSONArray("last_requests").getJSONObject(it) }
            .first { it.getString("action") == "/districts/" }
        assertEquals(200, districts.getInt("response_code"))
    }

    @Test
    fun statsKeptOfflineSentOnceOnlineAndNothingSentWhenEmpty() {
        // One KPI and one push click are cached before sending is tried. With no active network
        // nothing leaves, and the caches stay full.
        APStatsManager.sendKpi(APKpi("tag", "1"))
        APPushManager.processStats("p9", APPushManager.AP_PUSH_CLICKED)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        APStatsManager.sendSavedState()
        idle()
        assertFalse(cleared())
        // Restoring the saved network info lets the same call send both items. The body contains
        // only the non-empty keys, kpis and pushes.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        APStatsManager.sendSavedState()
        assertTrue(idleUntil { cleared() })
        val body = JSONObject(server.statistics.single())
        assertEquals(listOf("kpis", "pushes"), body.keys().asSequence().sorted().toList())
        assertEquals(listOf("tag"), names(body.getJSONArray("kpis"), "name"))
        assertEquals(listOf("p9"), names(body.getJSONArray("pushes"), "push_id"))
        assertEquals(listOf("clicked"), names(body.getJSONArray("pushes"), "status"))
        // A send with empty caches posts nothing. So the later KPI forms the second and last body,
        // and the count stays 2.
        APStatsManager.sendSavedState()
        APStatsManager.sendKpi(APKpi("later"))
        APStatsManager.sendSavedState()
        assertTrue(idleUntil { server.statistics.size >= 2 })
        assertEquals(listOf("later"), names(JSONObject(server.statistics.last()).getJSONArray("kpis"), "name"))
        assertEquals(2, server.statistics.size)
        assertTrue(idleUntil { cleared() })
        // A KPI cached while the previous send is in flight survives that send's clearing. After
        // the third body arrives, the KPI cache holds only "in flight".
        APStatsManager.sendKpi(APKpi("sent"))
        APStatsManager.sendSavedState()
        APStatsManager.sendKpi(APKpi("in flight"))
        assertTrue(idleUntil { server.statistics.size == 3 && names(JSONArray(APPrefUtils.readString("PREFS_STATS_KPI_ARRAY", "[]")), "name") == listOf("in flight") })
    }

    /**
     * Collects one string field of each object in the array, in array order.
     */
    private fun names(array: JSONArray, key: String) = (0 until array.length()).map { array.getJSONObject(it).getString(key) }
}
