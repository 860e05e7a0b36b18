// Stand-in for the Datadog SDK's Credentials (the library is not served): it only holds them.
package com.datadog.android.core.configuration

class Credentials(
    val clientToken: String,
    val envName: String,
    val variant: String,
    val rumApplicationId: String?
)
