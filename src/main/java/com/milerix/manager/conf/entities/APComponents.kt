/*
 * Gson models of the online configuration's components section: logging, text manager and rating.
 * Each field keeps its initial default when its key is absent from the JSON.
 */
package com.milerix.manager.conf.entities

import com.milerix.manager.conf.entities.rating.APComponentRating
import com.google.gson.annotations.SerializedName

class APComponents {

	/**
	 * An empty APComponentLog is the default, so log is present even without a log key.
	 */
	@SerializedName("log")
	var log: APComponentLog = APComponentLog()

	@SerializedName("text_manager")
	var textManager: APComponentTextManager = APComponentTextManager()

	@SerializedName("rating")
	var rating: APComponentRating = APComponentRating()
}

class APComponentLog {

	@SerializedName("active")
	var active: Boolean = false

	/**
	 * Empty by default, meaning no stream address is given.
	 */
	@SerializedName("stream_url")
	var streamUrl: String = ""

	@SerializedName("app")
	var app: APComponentLogApp = APComponentLogApp()
}

class APComponentLogApp {

	@SerializedName("stream")
	var stream: Boolean = false

	/**
	 * An APLogLevel level, "0" (VERBOSE) to "4" (ERROR).
	 */
	@SerializedName("level")
	var level: String = "1"
}

/**
 * Only an on/off flag is configured for the text manager.
 */
class APComponentTextManager {

	@SerializedName("active")
	var active: Boolean = false
}
