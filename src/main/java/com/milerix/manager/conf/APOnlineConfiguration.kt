/*
 * Holds a configuration read by Gson either from the stored preference entry or from the bundled
 * default asset, and writes itself back under that same preference key. Both readers build and
 * return a new instance rather than filling the receiver, while saving serializes the receiver's
 * current fields.
 */
package com.milerix.manager.conf

import com.milerix.APModuleManagerBase
import com.milerix.manager.conf.entities.APComponents
import com.milerix.utils.APPrefUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import timber.log.Timber

class APOnlineConfiguration{

    @SerializedName("timeout")
    var timeout : Int = 0

    @SerializedName("app_name")
    var appName : String = ""

    @SerializedName("components")
    var components : APComponents = APComponents()

    @SerializedName("parameters")
    var parameters : LinkedHashMap<String, Any> = LinkedHashMap()

    fun getFromSharedPref() : APOnlineConfiguration? {
        val json = APPrefUtils.readJson("PREFS_CONFIGURATION")
        // Gson yields null for null or empty input, which is why the result is nullable.
        return Gson().fromJson(json, APOnlineConfiguration::class.java)
    }

    fun getDefaultFromAssets(): APOnlineConfiguration? {
        val json = readDefaultConf()
        return if(json != null){
            Gson().fromJson(json, APOnlineConfiguration::class.java)
        } else null
    }

    fun saveToSharedPref() {
        val json = Gson().toJson(this)
        APPrefUtils.writeJson("PREFS_CONFIGURATION", json)
    }

    /**
     * Any failure to open or read the asset is logged and becomes null, so getDefaultFromAssets
     * returns null instead of throwing.
     */
    private fun readDefaultConf() : String?{
        try {
            val json = APModuleManagerBase.context.assets.open("default_configuration.json").readBytes().toString(Charsets.UTF_8)
            Timber.i("default configuration read")
            return json
        }catch (e: Exception){
            Timber.e("default configuration unreadable")
            e.printStackTrace()
        }
        return null
    }
}
