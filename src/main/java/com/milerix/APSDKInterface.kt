package com.milerix

import android.content.Context
import android.content.Intent

/**
 * Implemented by the application to hear from the SDK; [APSDK.install] picks it up from the app.
 */
interface APSDKInterface {

	/**
	 * Returning true swallows the crash and the process keeps running.
	 */
	fun onCrash(e: Throwable?): Boolean {
		return false
	}

	/**
	 * Receives a push redirection that is not a web link.
	 */
	fun onDeepLinkReceived(deepLink: String?) {
	}

	/**
	 * Returns true when the app handled the push itself.
	 */
	fun onPushReceived(from: Context, intent: Intent): Boolean
}
