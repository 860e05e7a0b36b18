// Stand-in for the Datadog SDK's Datadog entry point (the library is not served). It sends
// nothing: it only holds what it is given.
package com.datadog.android

import android.content.Context
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

object Datadog {
    var context: Context? = null
        private set
    var credentials: Credentials? = null
        private set
    var configuration: Configuration? = null
        private set
    var trackingConsent: TrackingConsent? = null
        private set

    fun initialize(context: Context, credentials: Credentials, configuration: Configuration, trackingConsent: TrackingConsent) {
        this.context = context
        this.credentials = credentials
        this.configuration = configuration
        this.trackingConsent = trackingConsent
    }
}
