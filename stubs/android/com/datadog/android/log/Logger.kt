// Stand-in for the Datadog SDK's Logger (the library is not served): it sends nothing and only
// holds its settings.
package com.datadog.android.log

class Logger private constructor(
    val networkInfoEnabled: Boolean,
    val serviceName: String?,
    val logcatLogsEnabled: Boolean,
    val datadogLogsEnabled: Boolean,
    val loggerName: String?
) {
    class Builder {
        private var networkInfoEnabled = false
        private var serviceName: String? = null
        private var logcatLogsEnabled = false
        private var datadogLogsEnabled = true
        private var loggerName: String? = null

        fun setNetworkInfoEnabled(enabled: Boolean) = apply { networkInfoEnabled = enabled }

        fun setServiceName(name: String) = apply { serviceName = name }

        fun setLogcatLogsEnabled(enabled: Boolean) = apply { logcatLogsEnabled = enabled }

        fun setDatadogLogsEnabled(enabled: Boolean) = apply { datadogLogsEnabled = enabled }

        fun setLoggerName(name: String) = apply { loggerName = name }

        fun build() = Logger(networkInfoEnabled, serviceName, logcatLogsEnabled, datadogLogsEnabled, loggerName)
    }
}
