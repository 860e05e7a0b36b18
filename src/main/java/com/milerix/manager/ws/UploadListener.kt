/*
 * Receives an upload's outcome: the Volley response or an error message.
 */
package com.milerix.manager.ws

import com.android.volley.NetworkResponse

interface UploadListener {
	fun onResponse(response: NetworkResponse)
	fun onError(message: String)
}
