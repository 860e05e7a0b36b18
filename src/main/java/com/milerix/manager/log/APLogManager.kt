/*
 * Applies the log section of the online configuration to APLog's shared fields after a delay given
 * in seconds.
 */
package com.milerix.manager.log

import android.os.Handler
import com.milerix.APModuleManagerBase

class APLogManager: APModuleManagerBase() {

    companion object {
        private val TAG = "APLogManager"

        fun start (delay: Int) {

            // The Handler posts to the calling thread's looper; a delay of 5 becomes 5000 ms.
            Handler().postDelayed({
                APLog.printAPLog(APLogLevel.WARN, TAG, "STARTED AFTER DELAY (in seconds): $delay")

                runManager()
            }, (delay * 1000).toLong())

        }

        private fun runManager() {

            // If no online configuration is loaded, APLog keeps its current settings.
            onlineConfiguration?.run {
                components.log.run {
                    APLog.isLogStreamActived = (app.stream)
                    APLog.isLogActived = (active)
                    APLog.logLevel = APLogLevel.getAPLogLevel(app.level)
                    APLog.appName = appName
                    APLog.streamUrl = streamUrl
                }
            }
        }
    }

}
