/*
 * Application subclass that builds app-wide shared state and sets up the APSDK library at startup.
 * The companion holds one ApiManagerImpl that every repository is constructed with, and a static
 * instance. Android calls attachBaseContext before onCreate. attachBaseContext installs MultiDex,
 * creates the notification channel, installs APSDK with the local configuration and sets the push
 * icon. onCreate then sets instance and sharedPreferences, so neither can be read during
 * attachBaseContext.
 */
package com.brirolia.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.multidex.MultiDex
import com.milerix.APSDK
import com.milerix.APSDKInterface
import com.milerix.manager.conf.APLocalConfiguration
import com.milerix.manager.push.APPushManager
import com.brirolia.app.data.manager.remote.ApiManagerImpl
import com.brirolia.app.data.repository.CharacterRepository
import com.brirolia.app.data.repository.ChronologyRepository
import com.brirolia.app.data.repository.DistrictRepository
import com.brirolia.app.data.repository.FavoritesRepository
import com.brirolia.app.data.repository.HtmlViewRepository
import com.brirolia.app.data.repository.LanguagesRepository
import com.brirolia.app.data.repository.POIRepository
import com.brirolia.app.data.repository.PartnersRepository
import com.brirolia.app.data.repository.SearchRepository

class MainApplication : Application(), APSDKInterface {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MainApplication
        private const val CHANNEL_ID = "GENERAL_CHANNEL_ID"

        /**
         * Companion fields are initialized when MainApplication is loaded, so every repository
         * below except favorites exists before attachBaseContext runs, all sharing this one
         * manager.
         */
        private val apiManager = ApiManagerImpl()
        val districtRepository = DistrictRepository(apiManager)
        val poiRepository = POIRepository(apiManager)
        val chronologyRepository = ChronologyRepository(apiManager)
        val charactersRepository = CharacterRepository(apiManager)
        /**
         * Unlike its siblings, built only on first read, using lazy's default synchronized
         * initialization.
         */
        val favoritesRepository by lazy { FavoritesRepository(apiManager) }
        val partnersRepository = PartnersRepository(apiManager)
        val htmlViewRepository = HtmlViewRepository(apiManager)
        val searchRepository = SearchRepository(apiManager)
        val languagesRepository = LanguagesRepository(apiManager)
    }

    /**
     * Property initializers run during construction, so this is ready before attachBaseContext
     * hands it to APSDK.install.
     */
    private val mileRixConfiguration: APLocalConfiguration = APLocalConfiguration(
        "YOUR_APP_NAME",
        "YOUR_APP_KEY",
        "YOUR_PRIVATE_KEY"
    )

    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        instance = this
        // MODE_PRIVATE limits the file to this app's user id; callers reach it through
        // instance.sharedPreferences only after onCreate.
        sharedPreferences = getSharedPreferences("shared_prefs_file", Context.MODE_PRIVATE)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must come right after super.attachBaseContext, so classes in secondary dex files can be
        // loaded by the SDK calls that follow.
        MultiDex.install(this)
        createNotificationChannel()
        APSDK.install(this, mileRixConfiguration)
        APPushManager.setSmallIcon(R.drawable.ic_notifications)
    }

    override fun onCrash(e: Throwable?): Boolean {
        return super.onCrash(e)
    }

    override fun onDeepLinkReceived(deepLink: String?) {
        super.onDeepLinkReceived(deepLink)
    }

    override fun onPushReceived(from: Context, intent: Intent): Boolean {
        return false
    }

    /**
     * Notification channels exist only from API 26 (O); on older devices this does nothing.
     * Re-creating an existing channel id on every launch leaves its user-changed settings intact.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "General",
                NotificationManager.IMPORTANCE_HIGH
            )
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
