/*
 * Wraps one private SharedPreferences file in static helpers that read and write typed values by
 * key. The companion initialises on first access: it takes the Application from
 * APManager.instance, builds the file name from the package name plus "_sdk" and opens the
 * preferences once. APManager therefore has to be set up before any helper here is called. Every
 * write goes through edit() and apply(), which updates the in-memory values at once and saves to
 * disk in the background.
 */
package com.milerix.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.milerix.APManager

class APPrefUtils private constructor() {
    companion object {
        val MODE = Context.MODE_PRIVATE

        val context: Application = APManager.instance.application
        /**
         * PREF_NAME is a var, but preferences below is opened once with its initial value, so
         * reassigning it later does not switch files.
         */
        var PREF_NAME = context.packageName + "_sdk"

        val preferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, MODE)

        private var instance: APPrefUtils? = null

        /**
         * Lazily creates a single instance; all the read and write helpers live on the companion
         * and work without it.
         */
        fun getInstance(): APPrefUtils? {
            if (instance == null) {
                instance = APPrefUtils()
            }
            return instance
        }

        fun setInstance(instance: APPrefUtils?) {
            Companion.instance = instance
        }

        /**
         * Removes every key in this file, including the badge count and session id stored by
         * APBadgeUtils and APUUIDUtils.
         */
        fun clearAll() {
            preferences.edit().clear().apply()
        }

        fun writeBoolean(
            key: String,
            value: Boolean,
        ) {
            preferences.edit().putBoolean(key, value).apply()
        }

        fun readBoolean(
            key: String,
            defValue: Boolean,
        ): Boolean {
            return preferences.getBoolean(key, defValue)
        }

        fun writeInteger(
            key: String,
            value: Int,
        ) {
            preferences.edit().putInt(key, value).apply()
        }

        fun readInteger(
            key: String,
            defValue: Int,
        ): Int {
            return preferences.getInt(key, defValue)
        }

        fun writeString(
            key: String,
            value: String,
        ) {
            preferences.edit().putString(key, value).apply()
        }

        fun readString(
            key: String,
            defValue: String?,
        ): String? {
            // Returns defValue, which may be null, when the key is absent.
            return preferences.getString(key, defValue)
        }

        fun writeFloat(
            key: String,
            value: Float,
        ) {
            preferences.edit().putFloat(key, value).apply()
        }

        fun readFloat(
            key: String,
            defValue: Float,
        ): Float {
            return preferences.getFloat(key, defValue)
        }

        fun writeLong(
            key: String,
            value: Long,
        ) {
            preferences.edit().putLong(key, value).apply()
        }

        fun readLong(
            key: String,
            defValue: Long,
        ): Long {
            return preferences.getLong(key, defValue)
        }

        /**
         * Use this method to un set a value for a key
         *
         * @param key
         */
        fun remove(key: String) {
            preferences.edit().remove(key).apply()
        }

        /**
         * To check if there's a value set for a key
         *
         * @param key
         * @return if yes or no
         */
        fun isset(key: String): Boolean {
            // True for any stored value, even an empty string, so a session id cleared by
            // deleteSessionUUID still counts as set.
            return preferences.contains(key)
        }

        /**
         * JSON is stored as a plain string, with no parsing or validation; null comes back when
         * the key is missing.
         */
        fun readJson(key: String): String? {
            return readString(key, null)
        }

        fun writeJson(
            key: String,
            json: String,
        ) {
            writeString(key, json)
        }
    }
}
