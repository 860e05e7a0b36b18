// Stand-in for the Datadog SDK's RumMonitor (the library is not served): a monitor that records
// nothing.
package com.datadog.android.rum

interface RumMonitor {
    class Builder {
        fun build(): RumMonitor = object : RumMonitor {}
    }
}
