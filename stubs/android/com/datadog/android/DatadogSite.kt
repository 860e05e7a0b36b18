// Stand-in for the Datadog SDK's DatadogSite (the library is not served): the site data would go
// to.
package com.datadog.android

enum class DatadogSite {
    EU1
}
