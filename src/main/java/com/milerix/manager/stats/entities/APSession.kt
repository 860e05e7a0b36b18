package com.milerix.manager.stats.entities

import com.google.gson.annotations.SerializedName

/**
 * A session of the app, start and end in seconds.
 */
class APSession(
	@SerializedName("uuid") val uuid: String?,
	@SerializedName("start") val start: Long,
	@SerializedName("end") val end: Long
)
