package com.milerix.manager.stats

import com.milerix.APModuleManagerBase
import com.milerix.manager.stats.entities.APKpi
import com.milerix.manager.stats.entities.APSession
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.utils.APPrefUtils
import com.milerix.utils.APUUIDUtils
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

object APStatsManager : APModuleManagerBase() {

	var openArray: ArrayList<String> = ArrayList()
	var parcoursArray: ArrayList<String> = ArrayList()
	var eventArray: ArrayList<String> = ArrayList()

	private val KEY_OPEN = "open"
	private val KEY_PARCOURS = "parcours"
	private val KEY_EVENT = "event"

	/**
	 * All four caches are sent in one POST. Each key is added only when its cache is non-empty.
	 */
	fun sendSavedState() {
		val request = APWSRequest(APWSManager.HttpMethod.POST, "/sdk/statistics", object : OnAPWSCallListener() {
			override fun onResponse(request: APWSRequest, response: Any) {
				super.onResponse(request, response)
				// On success the entries that were sent leave their caches; those saved while the
				// request was in flight stay for the next call.
				cleanSessionCache(request.postParams["sessions"])
				cleanKpiCache(request.postParams["kpis"])
				cleanStack(request.postParams["last_requests"])
				cleanKpiPush(request.postParams["pushes"])
			}

			// The caches stay untouched on error, so the same data is sent again on the next call.
			override fun onError(request: APWSRequest, httpCode: Int, responseContent: String) {
				super.onError(request, httpCode, responseContent)
			}
		})
		request.isSdkRequest = true
		val sessionArray: JSONArray?
		sessionArray = getSessionParam()
		if (sessionArray != null) {
			request.addPostParam("sessions", sessionArray)
		}
		val lastRequestArray: JSONArray?
		lastRequestArray = getLastRequestsParam()
		if (lastRequestArray != null) {
			request.addPostParam("last_requests", lastRequestArray)
		}

		val kpiArray = getKpisParam()
		if (kpiArray != null) {
			request.addPostParam("kpis", kpiArray)
		}

		val pushArray: JSONArray? = getSavedPush()
		if (pushArray != null) {
			request.addPostParam("pushes", pushArray)
		}

		// No request is made when every cache is empty.
		if (sessionArray != null || lastRequestArray != null || kpiArray != null || pushArray != null) {
			APWSManager.doRequest(request)
		}

	}

	private fun getSessionParam(): JSONArray? {
		return getSavedSession()
	}

	private fun getLastRequestsParam(): JSONArray? {
		return getSavedStack()
	}

	private fun getKpisParam(): JSONArray? {
		return getSavedKpi()
	}

	//Retourne l'heure de départ de la session
	// - stocké dans les préférences
	private fun getStartTime(): Long {
		// This returns 0 if startSession was never called, and the saved session then starts at 0.
		return APPrefUtils.readLong("start_timestamp", 0)
	}

	//-------------------------------------- SESSIONS ---------------------------------------------------------------------//
	//--- debut de session : memorise le timestamp de depart ------------------//

	fun startSession() {
		val startSessionTime = System.currentTimeMillis() / 1000
		APPrefUtils.writeLong("start_timestamp", startSessionTime)
	}

	// fin de session
	// - sauvegarde la session qui vient de se terminer
	// - le uuid est l'id unique de la session
	// - le startTimestamp est recupere via le SharedPrefs
	// - le endTimestamp est le timestamp courant
	fun endSession() {
		val endSessionTime = System.currentTimeMillis() / 1000
		//sauvegarde de la meme session
		saveSession(endSessionTime)
	}

	private fun saveSession(endSessionTime: Long) {
		// Each save is a full read-modify-write of the stored JSON array, appending one entry.
		val session = APSession(APUUIDUtils.getSessionUUID(), getStartTime(), endSessionTime)
		val jsonArray: JSONArray?
		jsonArray = getSavedSession()
		val json: String?

		val array = jsonArray ?: JSONArray()

		array.put(JSONObject(Gson().toJson(session)))

		json = array.toString()

		APPrefUtils.writeString("PREFS_STATS_SESSION_ARRAY", json)
	}

	private fun getSavedSession(): JSONArray? {
		var array: JSONArray? = null
		val json = APPrefUtils.readString("PREFS_STATS_SESSION_ARRAY", "[]")
		array = JSONArray(json)

		// An empty array maps to null so that sendSavedState omits the key. Malformed stored JSON
		// makes JSONArray throw.
		if (array.length() <= 0) {
			array = null
		}

		return array
	}

	internal fun cleanSessionCache(sent: Any?) {
		// "[]" reads back as null in getSavedSession.
		removeSent("PREFS_STATS_SESSION_ARRAY", sent)
	}

	//--------------------------------------------------------------------------------------------------------------------//

	//-------------------------------------- KPI ---------------------------------------------------------------------//
	fun sendKpi(kpi: APKpi) {

		saveKpi(kpi)
	}

	private fun getSavedKpi(): JSONArray? {

		var array: JSONArray? = null
		val json = APPrefUtils.readString("PREFS_STATS_KPI_ARRAY", "[]")
		array = JSONArray(json)

		if (array.length() <= 0) {
			array = null
		}

		return array
	}

	private fun saveKpi(kpi: APKpi) {
		var jsonArray: JSONArray?
		jsonArray = getSavedKpi()

		val json: String?

		val array = jsonArray ?: JSONArray()

		array.put(JSONObject(Gson().toJson(kpi)))

		json = array.toString()

		APPrefUtils.writeString("PREFS_STATS_KPI_ARRAY", json)
	}

	internal fun cleanKpiCache(sent: Any?) {
		removeSent("PREFS_STATS_KPI_ARRAY", sent)
	}

	//--------------------------------------------------------------------------------------------------------------------//

	//-------------------------------------- REQUEST STACK ---------------------------------------------------------------------//

	private fun getSavedStack(): JSONArray? {
		var array: JSONArray? = null
		val json = APPrefUtils.readString("PREFS_LAST_REQUEST", "[]")
		array = JSONArray(json)

		if (array.length() <= 0) {
			array = null
		}
		return array
	}

	internal fun cleanStack(sent: Any?) {
		removeSent("PREFS_LAST_REQUEST", sent)
	}

	private fun getSavedPush(): JSONArray? {
		var pushArray: JSONArray? = null

		val json = APPrefUtils.readString("PREFS_KPI_PUSHES", "[]")
		val array = JSONArray(json)
		// If every stored entry is an empty string, an empty array is returned rather than null,
		// so "pushes" is still sent.
		if (array.length() > 0) {
			pushArray = getRealJSONArray(array)
		}
		return pushArray
	}

	/**
	 * Stored push entries are JSON strings, and each one is parsed into an object. For example,
	 * ["{\"a\":1}", ""] becomes [{"a":1}]. A non-string element throws.
	 */
	private fun getRealJSONArray(array: JSONArray): JSONArray {
		val tmpArray = JSONArray()
		val length = array.length()
		var jsonString: String
		for (i in 0 until length) {
			jsonString = array.get(i) as String
			if (jsonString.length > 0) {
				tmpArray.put(JSONObject(jsonString))
			}
		}

		return tmpArray
	}

	internal fun cleanKpiPush(sent: Any?) {
		removeSent("PREFS_KPI_PUSHES", sent)
	}

	/**
	 * Removes from the cache under [key] one stored entry for each entry of the [sent] array, so
	 * entries saved since the body was built, even during another request, stay.
	 */
	private fun removeSent(key: String, sent: Any?) {
		val sentEntries = (sent as? JSONArray)?.let { a -> (0 until a.length()).map { a.get(it).toString() } }?.toMutableList() ?: return
		val array = JSONArray(APPrefUtils.readString(key, "[]"))
		val kept = JSONArray()
		for (i in 0 until array.length()) {
			// A push is stored as the JSON text of the object that was sent.
			val entry = array.get(i).let { if (it is String && it.isNotEmpty()) JSONObject(it) else it }
			if (!sentEntries.remove(entry.toString())) kept.put(array.get(i))
		}
		APPrefUtils.writeString(key, kept.toString())
	}
}
