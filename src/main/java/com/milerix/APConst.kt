/*
 * Preference key names for rating, each equal to its name.
 */
package com.milerix

object APConst {
	const val PREF_RATING_LAST_VIEW = "PREF_RATING_LAST_VIEW"
	const val PREF_RATING_LAUNCHS = "PREF_RATING_LAUNCHS"
}
