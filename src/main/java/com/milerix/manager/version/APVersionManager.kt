/*
 * Logs one warning after a delay given in seconds, posted through a Handler on the calling
 * thread's Looper; a delay of 3 posts after 3000 ms.
 */
package com.milerix.manager.version

import android.os.Handler

import com.milerix.APModuleManagerBase
import com.milerix.manager.log.APLog
import com.milerix.manager.log.APLogLevel

class APVersionManager: APModuleManagerBase() {
    companion object {

        private const val TAG = "APVersionManager"

        fun start(delay: Int) {
            Handler().postDelayed({
                APLog.printAPLog(APLogLevel.WARN, TAG,"STARTED AFTER DELAY (in seconds): $delay")
            }, (delay * 1000).toLong())
        }
    }

}
