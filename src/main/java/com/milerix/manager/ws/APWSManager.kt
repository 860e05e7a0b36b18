/*
 * Builds the URL from the base, the action and the encoded GET parameters. When offline, it
 * answers at once from memory; otherwise it queues a Volley request. A successful body is
 * decrypted by AESCrypt, remembered by method and URL, and passed to onResponse. A
 * NoConnectionError is handled as offline, replaying the last cached body with its time. Other
 * errors go to onError with the status code, or -1. Each finished request gets its end time, and
 * app requests are also logged to prefs.
 */
package com.milerix.manager.ws

import android.os.Handler
import android.os.Looper

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache

import com.milerix.APModuleManagerBase
import com.milerix.utils.APNetworkUtils
import com.milerix.utils.APPrefUtils
import com.milerix.utils.security.AESCrypt

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * Sends the APWSRequests to the web service, asynchronously (Volley); the callbacks run on the main
 * thread. The base URL is the system property "milerix.ws.url", read at each request.
 */
object APWSManager {

	enum class HttpMethod {
		GET, POST, PUT, DELETE
	}

	private const val DEFAULT_BASE_URL = "https://content-backend-prod.example"

	var isCallWsSecure = false

	// Built by hand: Volley.newRequestQueue also refers to the Apache HTTP client, absent from recent Android
	private val queue: RequestQueue by lazy { RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() } }

	// Last successful body of each request (method and URL) with its time in seconds; main thread only
	private val cache = HashMap<String, Pair<String, Long>>()

	fun doRequest(request: APWSRequest) {
		// Keys and values are encoded separately, so {"q":"a b"} gives q=a+b. No parameters give
		// an empty string and no "?".
		val query = request.getParams.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
		val url = (System.getProperty("milerix.ws.url") ?: DEFAULT_BASE_URL) + request.action + (if (query.isEmpty()) "" else "?$query")
		// The key joins the method and the full URL, so a GET and a POST on the same URL have
		// separate cache entries.
		val cacheKey = "${request.method} $url"
		Timber.d("doRequest $request")
		request.dateStart = now()

		if (!APNetworkUtils.isOnline(APModuleManagerBase.context)) {
			// Posted rather than called directly, so the listener hears back on the main thread
			// after doRequest returns, just as with network answers.
			Handler(Looper.getMainLooper()).post { noConnection(request, cacheKey) }
			return
		}

		val volleyRequest = object : Request<String>(volleyMethod(request.method), url, Response.ErrorListener { error ->
			if (error is NoConnectionError) {
				noConnection(request, cacheKey)
			} else {
				// The code is -1 when Volley got no HTTP response.
				request.responseCode = error.networkResponse?.statusCode ?: -1
				val body = error.networkResponse?.data?.let { String(it, request.charset) } ?: ""
				// finish runs before the listener, so dateEnd and the prefs log are already set
				// when onError reads the request.
				finish(request)
				request.onAPWSCallListener.onError(request, request.responseCode, body)
			}
		}) {
			override fun getHeaders(): MutableMap<String, String> = request.headers

			override fun getBodyContentType(): String = "${request.outputFormat}; charset=${request.charset.name()}"

			// The body comes from the raw JSON string first, then finalBody, then postParams
			// turned into a JSON object. It is encoded in the request's charset.
			override fun getBody(): ByteArray = when {
				request.jsonParam != null -> request.jsonParam!!
				request.finalBody.isNotEmpty() -> request.finalBody
				else -> JSONObject(request.postParams).toString()
			}.toByteArray(request.charset)

			override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
				request.responseCode = response.statusCode
				// Volley calls this off the main thread. Decryption happens here, so
				// deliverResponse only gets plain text.
				return Response.success(AESCrypt(APModuleManagerBase.localConfiguration).decrypt(response, request), HttpHeaderParser.parseCacheHeaders(response))
			}

			override fun deliverResponse(response: String) {
				request.result = response
				// The time is in seconds, like now(), and replaces any earlier entry for the same
				// key.
				cache[cacheKey] = Pair(response, now().toLong())
				finish(request)
				request.onAPWSCallListener.onResponse(request, response)
			}
		}
		// Volley's own caching is off, so only the map above serves offline calls.
		volleyRequest.setShouldCache(false)
		// A timeout of 0 or less keeps Volley's default retry policy.
		if (request.timeout > 0) {
			volleyRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
		}
		queue.add(volleyRequest)
	}

	private fun volleyMethod(method: HttpMethod): Int = when (method) {
		HttpMethod.GET -> Request.Method.GET
		HttpMethod.POST -> Request.Method.POST
		HttpMethod.PUT -> Request.Method.PUT
		HttpMethod.DELETE -> Request.Method.DELETE
	}

	private fun noConnection(request: APWSRequest, cacheKey: String) {
		val cached = cache[cacheKey]
		// With nothing cached, the listener gets an empty body and a time of 0.
		request.onAPWSCallListener.onNoConnection(request, cached?.first ?: "", cached?.second ?: 0L)
	}

	/**
	 * Keeps the finished app request in "PREFS_LAST_REQUEST", sent by APStatsManager as last_requests.
	 */
	private fun finish(request: APWSRequest) {
		request.dateEnd = now()
		// SDK requests get their end date but are not logged.
		if (request.isSdkRequest) return
		// Read, appended to and written back in one pass, from the main-thread callbacks.
		val array = JSONArray(APPrefUtils.readString("PREFS_LAST_REQUEST", "[]"))
		array.put(JSONObject()
			.put("action", request.action)
			.put("date_start", request.dateStart)
			.put("date_end", request.dateEnd)
			.put("response_code", request.responseCode))
		APPrefUtils.writeString("PREFS_LAST_REQUEST", array.toString())
	}

	/**
	 * Seconds since the epoch as an Int, the unit of dateStart, dateEnd and the cache times.
	 */
	private fun now(): Int = (System.currentTimeMillis() / 1000).toInt()
}
