/*
 * Holds the app's current locale code in memory and persists the user's choice in the
 * application's shared preferences. Until init runs, getLocale returns the default "fr_FR". In
 * init a saved value wins; otherwise the device's primary locale is used. setNewLang updates
 * memory and saves asynchronously with apply().
 */
package com.brirolia.app.presentation.utils

import android.content.Context
import android.os.Build
import android.util.Log

import com.brirolia.app.MainApplication

import java.util.Locale

object LocaleManager {
    private val SHARED_PREF_LOCALE: String = "shared_pref_locale"

    private var locale = "fr_FR"

    fun init(context: Context) {
        val sharedPrefLocale = MainApplication.instance
            .sharedPreferences
            .getString(SHARED_PREF_LOCALE, null)

        Log.d("LocaleManager", "init: sharedPrefLocale: $sharedPrefLocale")

        if (sharedPrefLocale != null) {
            locale = sharedPrefLocale
            Log.d("LocaleManager", "init: $sharedPrefLocale")
        } else {
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0]
            } else {
                context.resources.configuration.locale
            }

            // Any French device locale maps to "fr_FR", so fr_CA gives "fr_FR". Every other
            // language gives "en_EN", for example de_DE.
            this.locale = if (locale.language == Locale.FRENCH.language) {
                "fr_FR"
            } else {
                "en_EN"
            }
        }
    }

    fun getLocale(): String {
        return locale
    }

    fun setNewLang(locale: String) {
        this.locale = locale
        MainApplication.instance
            .sharedPreferences
            .edit()
            .putString(SHARED_PREF_LOCALE, locale)
            .apply()
        Log.d("LocaleManager", "setNewLang: $locale")
    }

}
