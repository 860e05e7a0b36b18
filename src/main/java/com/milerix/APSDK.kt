package com.milerix

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.milerix.manager.conf.APLocalConfiguration
import com.milerix.manager.conf.APOnlineConfiguration
import com.milerix.manager.crash.APCrashManager
import com.milerix.manager.log.APLogManager
import com.milerix.manager.push.APPushActionActivity
import com.milerix.manager.rating.APRatingManager
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.version.APVersionManager
import com.milerix.utils.APPrefUtils

import timber.log.Timber

/**
 * Entry point of the SDK, installed from Application.attachBaseContext.
 */
object APSDK {

	private const val LOG_DELAY = 1
	private const val VERSION_DELAY = 2

	var listener: APSDKInterface? = null

	// Activities created and not yet destroyed, the last one on top
	private val activities = ArrayList<Activity>()

	internal val currentActivity: Activity?
		get() = activities.lastOrNull()

	fun install(app: Application, configuration: APLocalConfiguration) {
		Timber.i("install")
		// APPrefUtils reads the application on first use, so it is set before anything else
		APManager.instance.application = app
		APModuleManagerBase.context = app
		APModuleManagerBase.localConfiguration = configuration
		listener = app as? APSDKInterface
		activities.clear()

		app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
			override fun onActivityStarted(activity: Activity) {}
			override fun onActivityResumed(activity: Activity) {}
			override fun onActivityPaused(activity: Activity) {}
			override fun onActivityStopped(activity: Activity) {}
			override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
			override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
		})

		APModuleManagerBase.onlineConfiguration = APOnlineConfiguration().getFromSharedPref() ?: APOnlineConfiguration().getDefaultFromAssets()

		APCrashManager.start()
		APPrefUtils.writeInteger("cpt_lancement", APPrefUtils.readInteger("cpt_lancement", 0) + 1)
		APStatsManager.startSession()
		APStatsManager.sendSavedState()

		// The managers below post on Handler(), bound to the looper of the thread they start on
		Handler(Looper.getMainLooper()).post {
			APLogManager.start(LOG_DELAY)
			APVersionManager.start(VERSION_DELAY)
			APModuleManagerBase.onlineConfiguration?.let {
				APRatingManager.start(it.components.rating, it.components.rating.feedback)
			}
		}
	}

	/**
	 * True while the app has an activity alive (in the foreground or in the background), the SDK's
	 * own push activity aside.
	 */
	fun isApplicationRunning(): Boolean {
		return activities.any { it !is APPushActionActivity }
	}
}
