/*
 * Builds a multipart/form-data POST body in memory for Volley: each text parameter becomes a part,
 * then each file is read whole into a part with its file name, and a closing boundary line ends
 * the body. The same boundary string goes both into the Content-Type header and between the parts,
 * so both must come from the one field. The raw NetworkResponse is passed unparsed to the
 * listener, with cache headers read from it.
 */
package com.milerix.manager.ws

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * multipart/form-data POST of text parameters and files. fileContentType is the type of the file
 * parts (application/octet-stream when null); a timeout of 0 keeps Volley's default policy.
 */
class VolleyMultipartRequest(
	url: String,
	private val requestHeaders: MutableMap<String, String>,
	private val formParams: MutableMap<String, String>,
	private val formFiles: MutableMap<String, File>,
	private val listener: Response.Listener<NetworkResponse>,
	errorListener: Response.ErrorListener,
	timeout: Int,
	private val fileContentType: String?
) : Request<NetworkResponse>(Method.POST, url, errorListener) {

	/**
	 * Made once per request as apnl- followed by the current milliseconds; the receiver splits the
	 * body on it, so it must not occur inside any parameter value or file content.
	 */
	private val boundary = "apnl-" + System.currentTimeMillis()

	init {
		// A timeout of zero or less keeps Volley's default policy; a positive one is in
		// milliseconds and keeps Volley's default retry count and backoff multiplier.
		if (timeout > 0) {
			setRetryPolicy(DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
		}
	}

	override fun getHeaders(): MutableMap<String, String> = requestHeaders

	override fun getBodyContentType(): String = "multipart/form-data; boundary=$boundary"

	/**
	 * Each file is read fully into memory while the body is built; with no params and no files the
	 * body is only the closing boundary line.
	 */
	override fun getBody(): ByteArray {
		val out = ByteArrayOutputStream()
		for ((name, value) in formParams) {
			out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
		}
		for ((name, file) in formFiles) {
			out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"\r\n".toByteArray())
			out.write("Content-Type: ${fileContentType ?: "application/octet-stream"}\r\n\r\n".toByteArray())
			out.write(file.readBytes())
			out.write("\r\n".toByteArray())
		}
		out.write("--$boundary--\r\n".toByteArray())
		return out.toByteArray()
	}

	/**
	 * The response is handed on as is, with no parsing of its body.
	 */
	override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
	}

	override fun deliverResponse(response: NetworkResponse) {
		listener.onResponse(response)
	}
}
