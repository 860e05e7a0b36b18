/*
 * Two callbacks of the rating flow. onEnd reports whether it succeeded.
 */
package com.milerix.manager.rating

interface OnAPRatingListener {
	fun onStart()
	fun onEnd(success: Boolean)
}
