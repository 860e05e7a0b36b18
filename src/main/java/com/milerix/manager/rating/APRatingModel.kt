/*
 * Serializable copy of an APRatingEntity, so it can go in an Intent extra. parseEntity overwrites
 * all five fields, null ones included.
 */
package com.milerix.manager.rating

import java.io.Serializable

/**
 * Rating campaign handed to APRatingActivity in the extra "EXTRA_RATING".
 */
class APRatingModel : Serializable {
	var id: Int? = null
	var title: String? = null
	var message: String? = null
	var storeUrl: String? = null
	var feedbackUrl: String? = null

	fun parseEntity(entity: APRatingEntity) {
		id = entity.id
		title = entity.title
		message = entity.message
		storeUrl = entity.storeUrl
		feedbackUrl = entity.feedbackUrl
	}
}
