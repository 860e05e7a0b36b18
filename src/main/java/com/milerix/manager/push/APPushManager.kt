package com.milerix.manager.push

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.milerix.APModuleManagerBase
import com.milerix.APSDK
import com.milerix.utils.APPrefUtils

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

object APPushManager {

	const val AP_PUSH_CLICKED = "clicked"

	private const val PERMISSION_REQUEST_CODE = 1001

	/**
	 * Drawable of the notifications' small icon.
	 */
	var smallIconRes: Int = 0
		private set

	/**
	 * Started when a push is opened while the app is stopped; the app's launch intent by default.
	 */
	var mainActivityIntent: Intent? = null
		get() {
			if (field == null) {
				field = APModuleManagerBase.context.packageManager.getLaunchIntentForPackage(APModuleManagerBase.context.packageName)
			}
			return field
		}

	fun setSmallIcon(resId: Int) {
		smallIconRes = resId
	}

	/**
	 * From API 33, asks the current activity for the notification permission when it is not granted.
	 */
	fun requestPermissionIfNeeded() {
		val activity = APSDK.currentActivity ?: return
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
			ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			Timber.i("request POST_NOTIFICATIONS")
			ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST_CODE)
		}
	}

	/**
	 * Keeps one push event, as a JSON string, in the pushes that APStatsManager sends.
	 */
	fun processStats(pushId: String?, status: String) {
		val event = JSONObject()
		event.put("push_id", pushId)
		event.put("status", status)
		event.put("timestamp", System.currentTimeMillis() / 1000)
		val array = JSONArray(APPrefUtils.readString("PREFS_KPI_PUSHES", "[]"))
		array.put(event.toString())
		APPrefUtils.writeString("PREFS_KPI_PUSHES", array.toString())
	}
}
