package com.milerix.manager.ws

/**
 * Callbacks of an APWSRequest; APWSManager calls exactly one of them per request.
 */
open class OnAPWSCallListener {

	open fun onResponse(request: APWSRequest, response: Any) {
	}

	open fun onError(request: APWSRequest, httpCode: Int, responseContent: String) {
	}

	open fun onNoConnection(request: APWSRequest, cacheContent: String, cacheTimestamp: Long) {
	}
}
