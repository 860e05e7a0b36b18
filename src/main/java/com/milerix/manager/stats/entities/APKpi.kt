package com.milerix.manager.stats.entities

import com.google.gson.annotations.SerializedName

/**
 * A key performance indicator, timestamped in seconds when it is made.
 */
class APKpi(
	@SerializedName("name") val name: String,
	@SerializedName("value") val value: String? = null
) {
	@SerializedName("timestamp")
	val timestamp: Long = System.currentTimeMillis() / 1000
}
