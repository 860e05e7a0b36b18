package com.milerix.manager.ws

import com.milerix.APManager

import java.nio.charset.Charset
import java.util.LinkedHashMap

import kotlin.text.Charsets

import org.json.JSONArray

import timber.log.Timber

/**
 * [APWSRequest] represents a web service (ws) request used to talk to your datasource.
 * @param method the HTTP method of the request
 * @param action name of your service (e.g: payment).
 */
class APWSRequest @JvmOverloads constructor(val method: APWSManager.HttpMethod, val action: String, val onAPWSCallListener: OnAPWSCallListener = object : OnAPWSCallListener() {

}) {
	var dateStart: Int = 0
	var dateEnd: Int = 0
	var sendUserToken: Boolean = false
	var generateCustomKey: Boolean = false
	var charset: Charset = Charsets.UTF_8
	var outputFormat = "application/json"
	// Insertion-ordered maps, so headers and parameters keep the order they were added in;
	// replacing a key keeps its first position.
	var headers: LinkedHashMap<String, String> = LinkedHashMap()
	var getParams: LinkedHashMap<String, String> = LinkedHashMap()
	var postParams: LinkedHashMap<String, Any> = LinkedHashMap()
	var jsonParam: String? = null
	var dataParams: LinkedHashMap<String, Any> = LinkedHashMap()
	/**
	 * returns the body of the request if method is POST or DELETE, uses this body instead of the post parameters
	 */
	var finalBody: String = ""

	/**
	 * returns wether the request contains secure parameters (POST or WS parameters)
	 */
	var isSecure: Boolean? = null

	var responseCode: Int = -1

	var isSdkRequest = false

	var result: String = ""

	var timeout: Int = 0

	/**
	 * adds a header to the request
	 */
	fun addHeader(key: String, value: String): APWSRequest {
		this.headers[key] = value
		return this
	}

	fun addHeader(key: String, value: Int): APWSRequest {
		this.addHeader(key, value.toString())
		return this
	}

	fun addHeader(key: String, value: Long): APWSRequest {
		this.addHeader(key, value.toString())
		return this
	}

	fun addHeader(key: String, value: Float): APWSRequest {
		this.addHeader(key, value.toString())
		return this
	}

	/**
	 * method used to add a boolean header. it will be automaticaly converted to a integer according to the boolean value: true -> 1, false -> 0
	 * @param key
	 * @param value
	 * @return the request itself.
	 */
	fun addHeader(key: String, value: Boolean): APWSRequest {
		this.addHeader(key, (if (value) 1 else 0).toString())
		return this
	}

	/**
	 * This method adds a new text parameter to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: String): APWSRequest {
		this.getParams[key] = value
		return this
	}


	/**
	 * This method adds a new text parameter to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: Int): APWSRequest {
		this.addGetParam(key, value.toString())
		return this
	}

	/**
	 * This method adds a new text parameter to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: Long): APWSRequest {
		this.addGetParam(key, value.toString())
		return this
	}

	/**
	 * This method adds a new text parameter to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: Float): APWSRequest {
		this.addGetParam(key, value.toString())
		return this
	}

	/**
	 * This method adds a new text parameter to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: Boolean): APWSRequest {
		this.addGetParam(key, (if (value) 1 else 0).toString())
		return this
	}


	/**
	 * Adds a list of parameters to the list of "get" parameters, which are part of the url.
	 * If a parameter with the same key [key] exists, it will be replaced.
	 */
	fun addGetParam(key: String, value: List<*>): APWSRequest {
		// The first element picks the conversion for the whole list; an empty list adds nothing.
		// If it is a Boolean, every element must be a Boolean or the cast throws.
		if (value.isNotEmpty() && value[0] is Boolean) {
			for (i in value.indices) {
				// Keys are indexed, e.g. "ids" with [true, false] gives ids[0]=1 and ids[1]=0.
				this.getParams[key + "[" + i + "]"] = (if (value[i] as Boolean) 1 else 0).toString()
			}
		} else {
			// Lists whose first element is of any other type, such as Double, add nothing.
			// Elements after the first are converted with toString whatever their type.
			if (value.isNotEmpty() && (value[0] is String || value[0] is Int || value[0] is Long || value[0] is Float)) {
				for (i in value.indices) {
					this.getParams[key + "[" + i + "]"] = value[i].toString()
				}
			}
		}
		return this
	}

	/**
	 * This method adds each JSONArray of the list to the list of "post" parameters.
	 * If a parameter with the same key [key] exists, it will be replaced.
	 */
	fun addPostParam(key: String, value: List<*>): APWSRequest {
		for (i in value.indices) {
			// Every element must be a JSONArray or the cast throws ClassCastException; entries are
			// stored as key[0], key[1], and so on.
			this.addPostParam("$key[$i]", value[i] as JSONArray)
		}
		return this
	}

	/**
	 * This method adds a new parameter to the list of "post" parameters.
	 * If a parameter with the same key [key] exists, it will be replaced.
	 */
	fun addPostParam(key: String, value: Any): APWSRequest {
		this.postParams[key] = value
		return this
	}


	/**
	 * Sets the JSON parameter of the request.
	 */
	fun addJsonParam(json: String): APWSRequest {
		// Only one JSON parameter is kept; a later call overwrites the earlier one.
		this.jsonParam = json
		return this
	}


	/**
	 * This method adds a new parameter to the list of "data" parameters.
	 * If a parameter with the same [key] exists, it will be replaced.
	 */
	fun addDataParam(key: String, value: Any): APWSRequest {
		this.dataParams[key] = value
		return this
	}

	/**
	 * returns a debugging string for the request, containing the method and the action.
	 */
	override fun toString(): String {
		return this.method.toString() + " - " + this.action
	}

	// Runs after the property initializers above, so the configured timeout replaces the default
	// of 0; with no online configuration or timeout it stays 0.
	init {
		val timeoutLocal = APManager.instance.onlineConfiguration?.timeout
		// For example, a configured 30 becomes a timeout of 30000.
		if (timeoutLocal != null) {
			Timber.i("timeout setted to $timeoutLocal")
			// variable is in second, we need to change to milli-seconds
			this.timeout = timeoutLocal * 1000
		}
	}
}
