package com.milerix.utils

import java.util.UUID

object APDeviceUtils {

	/**
	 * A random id made on first use and kept in the SDK prefs, so it stays the same for this install.
	 */
	@Synchronized
	fun getDeviceUID(): String {
		var uid = APPrefUtils.readString("PREFS_DEVICE_UID", null)
		if (uid == null) {
			uid = UUID.randomUUID().toString()
			APPrefUtils.writeString("PREFS_DEVICE_UID", uid)
		}
		return uid
	}
}
