/*
 * Collects an upload URL, headers, text parameters and named files, then build() packs them into a
 * VolleyMultipartRequest. Its success and error callbacks are forwarded to the optional listener.
 * Callers fill the maps through the add methods before calling build().
 */
package com.milerix.manager.ws

import android.util.Log

import com.milerix.APModuleManagerBase

import java.io.File
import java.util.HashMap

import kotlin.text.Charsets

open class FileRequest {
	var sendUserToken = false
	var timeout: Int = 0

	/**
	 * Derived once, at construction, from the configured app name; assign a different url before
	 * build() to target another endpoint.
	 */
	var url: String = "https://" + APModuleManagerBase.localConfiguration.appName + ".files-api.example/files/upload"
	var headers: MutableMap<String, String> = mutableMapOf()
	var params: MutableMap<String, String> = mutableMapOf()
	var files: MutableMap<String, File> = mutableMapOf()
	var contentType: String? = null

	var listener: UploadListener? = null

	fun build(): VolleyMultipartRequest {
		return VolleyMultipartRequest(
			url,
			headers,
			params,
			files,
			{
				listener?.onResponse(it)
			},
			{ error ->
				if (error.cause != null) (error.cause as java.lang.Throwable).printStackTrace()
				Log.e("SDK", error.toString())
				// With no network response, the !! throws and is caught below, so the listener
				// receives "unknown error" rather than a UTF-8 decoded body.
				val responseBody = try {
					String((error.networkResponse?.data)!!, Charsets.UTF_8)
				} catch (
					errorCatch: Exception
				) {
					errorCatch.printStackTrace()
					"unknown error"
				}
				listener?.onError(responseBody)
			}, timeout, contentType
		)
	}

	fun addFile(filename: String, file: File) {
		files[filename] = file
	}

	fun addFiles(files: Map<String, File>) {
		this.files.putAll(files)
	}

	fun addParam(key: String, value: String) {
		this.params[key] = value
	}

	fun addParams(params: HashMap<String, String>) {
		this.params.putAll(params)
	}

	fun addHeader(key: String, value: String) {
		this.headers[key] = value
	}

	fun addHeaders(headers: HashMap<String, String>) {
		this.headers.putAll(headers)
	}
}
