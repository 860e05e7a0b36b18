/*
 * Checks what installing the SDK at application start sets up and how the online configuration
 * steers it. This covers the context and listener held, both configurations, the start timestamp,
 * the crash handler, request timeouts, the text and log switches, and log printing and streaming.
 * relaunch attaches a fresh MainApplication to the existing base context, so installation runs
 * again over the same preferences. The After method removes the stored configuration, so a saved
 * one cannot carry into the next test.
 */
package com.brirolia.app.sdk

import android.app.Activity
import android.util.Log
import com.brirolia.app.AppTestBase
import com.brirolia.app.MainApplication
import com.milerix.APModuleManagerBase
import com.milerix.APSDK
import com.milerix.APSDKInterface
import com.milerix.manager.conf.APOnlineConfiguration
import com.milerix.manager.log.APLog
import com.milerix.manager.log.APLogLevel
import com.milerix.manager.rating.APRatingManager
import com.milerix.manager.ws.APWSManager.HttpMethod.GET
import com.milerix.manager.ws.APWSRequest
import com.milerix.utils.APDeviceUtils
import com.milerix.utils.APPrefUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Install, configuration, logs. */
class SdkStartTest : AppTestBase() {

    /**
     * This is the exact tag, trailing space included, under which ShadowLog files the version
     * manager's Android logs.
     */
    private val versionTag = "[SDK APPS-PANEL] [APVersionManager] "

    /** The app started again by its host: a new MainApplication attached, which installs the SDK. */
    private fun relaunch() = shadowOf(MainApplication()).callAttach(app.baseContext)

    @After
    fun forgetStoredConfiguration() = APPrefUtils.remove("PREFS_CONFIGURATION")

    @Test
    fun installHoldsAppAndConfigurationsAndStartsManagers() {
        // Installation keeps the application as both the SDK context and its listener.
        assertSame(app, APModuleManagerBase.context)
        assertSame(app, APSDK.listener)
        // The local configuration keeps its placeholder name, while the online one carries the
        // app's real name.
        assertEquals("YOUR_APP_NAME", APModuleManagerBase.localConfiguration.appName)
        assertEquals("Brirolia", APModuleManagerBase.onlineConfiguration!!.appName)
        // start_timestamp is stored in seconds. Comparing as doubles with a 5-second delta allows
        // for the time since install.
        assertEquals(System.currentTimeMillis() / 1000.0, APPrefUtils.readLong("start_timestamp", 0).toDouble(), 5.0)
        // Logging is switched off before start, so its being on two seconds later shows the online
        // configuration turned it back on.
        APLog.isLogActived = false
        startLauncher<Activity>()
        assertTrue(APSDK.isApplicationRunning())
        assertSame(APModuleManagerBase.onlineConfiguration!!.components.rating, APRatingManager.ratingConf)
        // The version manager logs only after a delay: one WARN line appears once two seconds have
        // passed.
        advance(2)
        assertTrue(APLog.isLogActived)
        assertEquals(Log.WARN, ShadowLog.getLogsForTag(versionTag).single().type)
        var crash: Throwable? = null
        // Only onCrash is overridden; it returns true and records the exception, and everything
        // else delegates to the application.
        APSDK.listener = object : APSDKInterface by app {
            override fun onCrash(e: Throwable?) = true.also { crash = e }
        }
        val e = IllegalStateException("boom")
        // The default uncaught handler is called directly, so the handler set at install must pass
        // this same exception to the listener.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)
        assertSame(e, crash)
    }

    @Test
    fun configurationFromAssetsElseStoredOneSetsTimeoutAndSwitches() {
        // With no stored configuration, requests default to 30_000 ms.
        assertEquals(30_000, APWSRequest(GET, "/districts/").timeout)
        // Starts from the asset configuration, with timeout 5 (read as 5_000 ms by requests) and
        // texts and logs off. It takes effect only once installation runs again.
        APOnlineConfiguration().getDefaultFromAssets()!!.apply {
            timeout = 5
            components.textManager.active = false
            components.log.active = false
        }.saveToSharedPref()
        val launches = APPrefUtils.readInteger("cpt_lancement", 0)
        relaunch()
        // Each install adds one to cpt_lancement.
        assertEquals(launches + 1, APPrefUtils.readInteger("cpt_lancement", 0))
        assertEquals(5_000, APWSRequest(GET, "/districts/").timeout)
        server.requests.clear()
        startHome()
        assertFalse(APLog.isLogActived)
        assertTrue(server.requests.any { it.path == "/districts/" })
        // Data requests still go out, but the disabled text manager asks nothing of /sdk/texts.
        assertFalse(server.requests.any { it.path == "/sdk/texts" })
    }

    @Test
    fun logsPrintedAndStreamedWhenConfigurationAsks() {
        server.logLines.clear()
        // Turns on streaming from level "2" to the test server's log endpoint. It is set before
        // start, so the version manager's WARN line is both printed and streamed.
        APModuleManagerBase.onlineConfiguration!!.components.log.apply {
            app.stream = true
            app.level = "2"
            streamUrl = server.baseUrl + "/sdk/logs"
        }
        startLauncher<Activity>()
        advance(2)
        assertEquals(Log.WARN, ShadowLog.getLogsForTag(versionTag).single().type)
        // Streaming arrives asynchronously, so the line is polled for. Each streamed line is a
        // JSON object with the app name, level, device UID and prefixed message.
        assertTrue(idleUntil { server.logLines.any { "APVersionManager" in it } })
        val line = JSONObject(server.logLines.first { "APVersionManager" in it })
        assertEquals("Brirolia", line.getString("app"))
        assertEquals("WARN", line.getString("level"))
        assertEquals(APDeviceUtils.getDeviceUID(), line.getString("deviceuid"))
        assertTrue(line.getString("log").contains("[Brirolia][SDK APPS-PANEL][APVersionManager], STARTED AFTER DELAY"))
    }

    @Test
    fun streamKeepsLevelsFromConfiguredOneAndLogsOffPrintNothing() {
        // Idling first lets log lines from startup arrive before the list is cleared.
        idle()
        server.logLines.clear()
        APLog.apply { isLogActived = true; isLogStreamActived = true; logLevel = APLogLevel.INFO; streamUrl = server.baseUrl + "/sdk/logs" }
        // With logLevel INFO, the DEBUG line still prints to Logcat but is not streamed. With
        // logging off, the ERROR line neither prints nor streams. So the stream holds INFO and
        // ERROR, and Logcat holds DEBUG, INFO and ERROR.
        APLog.printAPLog(APLogLevel.DEBUG, "T", "debug line")
        APLog.printAPLog(APLogLevel.INFO, "T", "info line")
        APLog.isLogActived = false
        APLog.printAPLog(APLogLevel.ERROR, "T", "silent line")
        APLog.isLogActived = true
        APLog.printAPLog(APLogLevel.ERROR, "T", "error line")
        assertTrue(idleUntil { server.logLines.any { "error line" in it } })
        assertEquals(listOf("INFO", "ERROR"), server.logLines.map { JSONObject(it).getString("level") })
        assertEquals(listOf(Log.DEBUG, Log.INFO, Log.ERROR), ShadowLog.getLogsForTag("[SDK APPS-PANEL] [T] ").map { it.type })
    }
}
