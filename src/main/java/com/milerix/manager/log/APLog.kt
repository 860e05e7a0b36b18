/*
 * Routes SDK log messages to Android logcat and, when enabled, to a remote stream as JSON. It also
 * sets up Datadog logging, tracing, crash and RUM reporting. All state lives in companion fields
 * that APLogManager fills from the online configuration. The entry points printAPLog and
 * printError go through printLog, which checks isLogActived, then through createLog, which writes
 * to logcat and hands off to streamLog. Streaming therefore happens only when both isLogActived
 * and isLogStreamActived are true.
 */
package com.milerix.manager.log

import android.util.Log
import com.milerix.APModuleManagerBase
import com.milerix.utils.APDeviceUtils
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.log.Logger
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.GlobalRum
import com.datadog.android.rum.RumMonitor
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

@Suppress("UNUSED")
class APLog {
    companion object {
        var streamUrl = ""
        var isLogActived = false
        var isLogStreamActived = false
        /**
         * Minimum level for streaming only; logcat output is not filtered by it.
         */
        var logLevel:APLogLevel = APLogLevel.DEBUG
        var appName = ""
        var logger: Logger? = null

        /**
         * Any exception thrown while logging is caught and reported through printError instead of
         * reaching the caller.
         */
        fun printAPLog(type: APLogLevel, tag: String, message: String) {

            try {
                printLog(type, tag, message)
            } catch (e: Exception) {
                printError(e)
            }

        }

        /**
         * Renders the full stack trace into a string and logs it at WARN under the tag ERROR; this
         * call is not wrapped in a try, so a failure here propagates.
         */
        fun printError(e: Exception) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            val exceptionAsString = sw.toString()
            printLog(APLogLevel.WARN, "ERROR", exceptionAsString)
        }

        private fun printLog(type: APLogLevel, tag: String, message: String?) {
            if (isLogActived) createLog(type, tag, message)
        }

        private fun createLog(type: APLogLevel, tag: String, message: String?) {

            if (message != null && isLogActived) {
                // Priority comes from APLogLevel.getPriority, so DEBUG maps to Log.DEBUG; a null
                // message skips logcat but still reaches streamLog.
                Log.println(APLogLevel.getPriority(type), "[SDK APPS-PANEL]" + " [" + tag + "] ", message)
            }

            if(isLogStreamActived) streamLog(type, tag, message)

        }

        private fun streamLog(type: APLogLevel, tag: String, message: String?) {

            // Compares the enum level numbers: with logLevel WARN (3), an INFO (2) entry is
            // dropped and an ERROR (4) entry is streamed.
            if (type.level >= logLevel.level
            ) {
                Timber.d(type.level.toString())
                val time = SimpleDateFormat("MM - dd hh:mm:ss", Locale.getDefault()).format(
                    Date()
                )

                val deviceUID = APDeviceUtils.getDeviceUID()
                // A null message appears as the text null in this line.
                val strLog = "[$time][$appName][SDK APPS-PANEL][$tag], $message"
                val mainJson = JSONObject()
                try {
                    mainJson.put("app", appName)
                    mainJson.put("deviceuid", deviceUID)
                    mainJson.put("os", "android")
                    // Epoch milliseconds, taken separately from the formatted time above.
                    mainJson.put("time", Date().time)
                    mainJson.put("level", type.toString())
                    mainJson.put("log", strLog)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Sent even if a put above threw, in which case the keys after the failing one are
                // missing from the JSON.
                APLogStream.getInstance(streamUrl).send(mainJson.toString())


            }
        }
        /**
         * Must run after APModuleManagerBase.context is set. Initializes Datadog on the EU1 site
         * with tracking consent already granted and registers a RUM monitor only if none exists.
         * Stores a logger that writes to both logcat and Datadog in the logger field.
         */
        fun initLog(envName: String, variant: String, appId: String?, apiKey: String, enableLogs:Boolean, enableTraces:Boolean, enableCrashes:Boolean, enableRum:Boolean) {
            val configuration = Configuration.Builder(enableLogs, enableTraces, enableCrashes, enableRum)
                .useSite(DatadogSite.EU1)
                .build()

            val credentials = Credentials(apiKey, envName, variant, appId)

            Datadog.initialize(APModuleManagerBase.context, credentials, configuration, TrackingConsent.GRANTED)

            GlobalRum.registerIfAbsent(RumMonitor.Builder().build())

            logger = Logger
                .Builder()
                .setNetworkInfoEnabled(true)
                .setServiceName(APModuleManagerBase.context.packageName)
                .setLogcatLogsEnabled(true)
                .setDatadogLogsEnabled(true)
                .setLoggerName("Android logger")
                .build()
        }
    }
}
