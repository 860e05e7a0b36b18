/*
 * Gson model of a push payload. The alert is nested under aps, and any extra data is kept as
 * untyped JSON.
 */
package com.milerix.manager.push.entities

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Push payload, carried as JSON in the extra "EXTRA_PUSH_PAYLOAD".
 */
class APPush {

	@SerializedName("id")
	var id: String? = null

	@SerializedName("url_redirect")
	var urlRedirect: String? = null

	@SerializedName("picture")
	var picture: String? = null

	@SerializedName("collapse_key")
	var collapseKey: Int = 0

	/**
	 * Defaults to an empty APPushAps when the payload has no aps key, so alert is the field to
	 * check for null.
	 */
	@SerializedName("aps")
	var aps: APPushAps = APPushAps()

	/**
	 * Kept as a raw JsonObject, so its keys are not checked here.
	 */
	@SerializedName("data")
	var data: JsonObject? = null
}

class APPushAps {

	@SerializedName("alert")
	var alert: APPushAlert? = null
}

class APPushAlert {

	@SerializedName("title")
	var title: String? = null

	@SerializedName("body")
	var body: String? = null
}
