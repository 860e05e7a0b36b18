/*
 * Describes a device as a Gson-serializable record, with several fields defaulting to values read
 * from the running platform: Build fields and the default time zone. isEquals decides whether a
 * stored record still matches a freshly built one. It first requires the receiver's UID to match
 * the current device UID and its last sync to be at most a day old. It then compares the remaining
 * fields one by one, stopping at the first mismatch.
 */
package com.milerix.manager.device.entity

import android.os.Build
import com.milerix.utils.APDeviceUtils
import com.google.gson.annotations.SerializedName
import java.util.TimeZone

class APDevice() {

    @SerializedName("device_uid")
    var deviceUID: String?  = null

    @SerializedName("last_sync")
    var lastSync: Long?  = null

    @SerializedName("model_version")
    var modelVersion: String? = ""

    @SerializedName("app_version")
    var appVersion: String? = ""

    @SerializedName("sdk_version")
    var sdkVersion: String? = "5.4.0"

    @SerializedName("screen_resolution")
    var screenResolution: String? = ""

    @SerializedName("pixel_ratio")
    var pixelRatio: Float? = 1.0f

    @SerializedName("carrier")
    var carrier: String? = ""

    @SerializedName("time_zone")
    var timeZone: String? = TimeZone.getDefault().id

    @SerializedName("name")
    var name: String? = Build.DEVICE

    @SerializedName("manufacturer")
    var manufacturer: String? = Build.MANUFACTURER

    @SerializedName("language")
    var language: String? = ""

    @SerializedName("os_version")
    var osVersion: String? = Build.VERSION.RELEASE

    @SerializedName("os")
    var os: String? = "android"

    @SerializedName("model")
    var model: String? = Build.MODEL

    fun isEquals(deviceToCompare: APDevice): Boolean {
        // Only the receiver's UID and sync time are checked here; deviceToCompare's deviceUID and
        // lastSync are never read.
        if(deviceUID != APDeviceUtils.getDeviceUID()) return false
        if(isLastSyncValid() == false) return false
        if(modelVersion != deviceToCompare.modelVersion) return false
        if(appVersion != deviceToCompare.appVersion) return false
        if(sdkVersion != deviceToCompare.sdkVersion) return false
        if(screenResolution != deviceToCompare.screenResolution) return false
        if(pixelRatio != deviceToCompare.pixelRatio) return false
        if(carrier != deviceToCompare.carrier) return false
        if(name != deviceToCompare.name) return false
        if(manufacturer != deviceToCompare.manufacturer) return false
        if(language != deviceToCompare.language) return false
        if(osVersion != deviceToCompare.osVersion) return false
        if(timeZone != deviceToCompare.timeZone) return false
        if(os != deviceToCompare.os) return false
        if(model != deviceToCompare.model) return false

        return true
    }

    // Last sync (in seconds) must be less than one day old
    private fun isLastSyncValid(): Boolean {
        lastSync?.let {
            // Example: with lastSync = 1000, the check passes until the current epoch second
            // reaches 87400 inclusive. lastSync must therefore hold seconds, matching
            // currentTimeMillis divided by 1000.
            return (System.currentTimeMillis() / 1000) <= (it + 86400)
        }
        // A null lastSync counts as stale, so isEquals returns false.
        return false
    }
}
