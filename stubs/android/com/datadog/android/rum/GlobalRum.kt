// Stand-in for the Datadog SDK's GlobalRum (the library is not served): it holds the monitor.
package com.datadog.android.rum

object GlobalRum {
    var monitor: RumMonitor? = null
        private set

    /**
     * Keeps the first monitor given; returns whether this one was taken.
     */
    fun registerIfAbsent(monitor: RumMonitor): Boolean {
        if (this.monitor != null) return false
        this.monitor = monitor
        return true
    }
}
