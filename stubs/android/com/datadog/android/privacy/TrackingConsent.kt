// Stand-in for the Datadog SDK's TrackingConsent (the library is not served).
package com.datadog.android.privacy

enum class TrackingConsent {
    GRANTED
}
