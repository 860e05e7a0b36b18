/*
 * Gson model of a rating campaign. A missing field stays null, and APRatingModel.parseEntity
 * copies every field.
 */
package com.milerix.manager.rating

import com.google.gson.annotations.SerializedName

/**
 * Body of /sdk/rating.
 */
class APRatingEntity {

	@SerializedName("id")
	var id: Int? = null

	@SerializedName("title")
	var title: String? = null

	@SerializedName("message")
	var message: String? = null

	@SerializedName("store_url")
	var storeUrl: String? = null

	@SerializedName("feedback_url")
	var feedbackUrl: String? = null
}
