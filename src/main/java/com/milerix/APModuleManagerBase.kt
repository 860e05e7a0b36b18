package com.milerix

import android.content.Context

import com.milerix.manager.conf.APLocalConfiguration
import com.milerix.manager.conf.APOnlineConfiguration

/**
 * Base of the SDK modules. Its companion holds the state they share, set by [APSDK.install].
 */
open class APModuleManagerBase {

	companion object {
		/**
		 * The application itself (its applicationContext is still null during attachBaseContext).
		 */
		lateinit var context: Context

		lateinit var localConfiguration: APLocalConfiguration

		/**
		 * Same store as APManager.instance.onlineConfiguration.
		 */
		var onlineConfiguration: APOnlineConfiguration?
			get() = APManager.instance.onlineConfiguration
			set(value) {
				APManager.instance.onlineConfiguration = value
			}
	}
}
