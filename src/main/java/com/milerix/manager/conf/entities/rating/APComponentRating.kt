/*
 * Rating settings from the online configuration. A missing key leaves active and feedback false
 * and both thresholds at zero.
 */
package com.milerix.manager.conf.entities.rating

import com.google.gson.annotations.SerializedName

class APComponentRating {

	@SerializedName("active")
	var active: Boolean = false

	@SerializedName("min_launch_since_last_view")
	var minLaunchSinceLastView: Int = 0

	/**
	 * In seconds.
	 */
	@SerializedName("min_time_since_last_view")
	var minTimeSinceLastView: Long = 0

	@SerializedName("feedback")
	var feedback: Boolean = false
}
