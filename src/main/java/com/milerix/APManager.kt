package com.milerix

import android.app.Application

import com.milerix.manager.conf.APOnlineConfiguration

/**
 * Process-wide holder of the application and of the online configuration.
 */
class APManager private constructor() {

	lateinit var application: Application

	var onlineConfiguration: APOnlineConfiguration? = null

	companion object {
		val instance = APManager()
	}
}
