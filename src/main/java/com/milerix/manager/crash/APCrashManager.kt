/*
 * Installs a process-wide uncaught-exception handler that first offers each crash to the SDK
 * listener. If no listener is set or it returns false, the crash goes to the previous default
 * handler and the process exits with status 2.
 */
package com.milerix.manager.crash

import com.milerix.APModuleManagerBase
import com.milerix.APSDK
import timber.log.Timber
import kotlin.system.exitProcess

class APCrashManager : APModuleManagerBase() {

    companion object {
        /**
         * Captured when the companion is first loaded, which happens before start replaces the
         * handler.
         */
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        fun start() {
            Timber.d("APCrashManager init")
            Thread.setDefaultUncaughtExceptionHandler(CustomExceptionHandler())
        }
    }

    private class CustomExceptionHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            val sdkBypass = APSDK.listener?.onCrash(e) ?: let {
                Timber.i("SDK interface not implemented")
                false
            }

            if(!sdkBypass) {
                Timber.e("Uncaught exception no handled ${e}")
                defaultHandler.uncaughtException(t, e)
                exitProcess(2)
            }
        }

    }
}
