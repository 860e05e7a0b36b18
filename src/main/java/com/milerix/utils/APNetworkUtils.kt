/*
 * Reports whether the device is online and what kind of network it uses, by querying the system
 * ConnectivityManager and TelephonyManager services. There are two labelling paths.
 * getConnectionType reads the legacy active NetworkInfo type and subtype and names the mobile
 * radio technology. getNetworkType reads the active network's transport capabilities and, for
 * cellular, maps the telephony data type to a generation label such as 2G or 5G. Three online
 * checks differ by API level and by what they require of a network, and no state is kept between
 * calls.
 */
package com.milerix.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import timber.log.Timber

object APNetworkUtils {
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return cm.getActiveNetworkInfo()
    }

    fun getConnectionType(context: Context): String {
        val info = getNetworkInfo(context)
        // With no active network, info is null, so null type and subtype are passed and the result
        // is "unknown".
        return getConnectionType(info?.type, info?.subtype)
    }

    private fun getConnectionType(
        type: Int?,
        subType: Int?,
    ): String {
        // Stays "unknown" unless the type is wifi. Mobile matches return straight from the when,
        // so an unlisted or null subtype on mobile also ends as "unknown".
        var resultStr = "unknown"

        if (type != null && type == ConnectivityManager.TYPE_WIFI) {
            resultStr = "wifi"
        } else if (type != null && type == ConnectivityManager.TYPE_MOBILE) {
            // Example: TYPE_MOBILE with NETWORK_TYPE_LTE returns "lte", while NETWORK_TYPE_NR is
            // not listed and falls to the empty else.
            subType?.let {
                when (it) {
                    TelephonyManager.NETWORK_TYPE_1xRTT ->
                        return "1xrtt"
                    TelephonyManager.NETWORK_TYPE_CDMA ->
                        return "cdma"
                    TelephonyManager.NETWORK_TYPE_EDGE ->
                        return "edge"
                    TelephonyManager.NETWORK_TYPE_EVDO_0 ->
                        return "evdo_0"
                    TelephonyManager.NETWORK_TYPE_EVDO_A ->
                        return "evdo_a"
                    TelephonyManager.NETWORK_TYPE_GPRS ->
                        return "gprs"
                    TelephonyManager.NETWORK_TYPE_HSDPA ->
                        return "hsdpa"
                    TelephonyManager.NETWORK_TYPE_HSPA ->
                        return "hspa"
                    TelephonyManager.NETWORK_TYPE_HSUPA ->
                        return "hsupa"
                    TelephonyManager.NETWORK_TYPE_UMTS ->
                        return "umts"
                    TelephonyManager.NETWORK_TYPE_IDEN ->
                        return "iden"
                    TelephonyManager.NETWORK_TYPE_LTE -> return "lte"
                    else -> {}
                }
            }
        }

        return resultStr
    }

    /**
     * Checks if the internet connection is available
     * using Context
     *
     * @param context - Application context
     * @return Boolean
     */
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Counts as online only when an active NetworkInfo exists and reports itself connected;
        // null means offline.
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    /**
     * Gets network type in Android.
     *
     * @return the network type.
     */
    fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        // Capabilities may be null; the ?: false fallbacks then skip both branches and the result
        // is "unknown".
        val capabilities = cm.getNetworkCapabilities(network)

        return when {
            // Wifi is tested first, so a network carrying both wifi and cellular transports is
            // labelled "wifi".
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false -> "wifi"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false -> getMobileNetworkType(context)
            else -> {
                Timber.d("Network type not wifi or mobile")
                "unknown"
            }
        }
    }

    /**
     * Gets connection type in Android, such as 2G, 3G, 4G, 5G.
     *
     * @return the mobile generation type.
     */
    private fun getMobileNetworkType(context: Context): String {
        // Returned only when no when branch matches, including when networkType stays null.
        var result = "unknown"

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Stays null on API 24 and above when READ_PHONE_STATE is not granted, which leads to
        // "unknown".
        var networkType: Int? = null

        // From API 24 (N) dataNetworkType is read, behind a phone-state permission check; below
        // that, networkType is read without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                networkType = telephonyManager.dataNetworkType
            } else {
                Timber.d("Manifest.permission.READ_PHONE_STATE MISSING")
            }
        } else {
            networkType = telephonyManager.networkType
        }
        Timber.d("networkType - $networkType")

        // Groups radio technologies into generations. For example, NETWORK_TYPE_HSPAP gives "3G"
        // and NETWORK_TYPE_IWLAN is counted as "4G".
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.NETWORK_TYPE_IDEN -> {
                Timber.d("Network type is 2G")
                return "2G"
            }
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                Timber.d("Network type is 3G")
                return "3G"
            }
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> {
                Timber.d("Network type is 4G")
                return "4G"
            }
            TelephonyManager.NETWORK_TYPE_NR -> {
                Timber.d("Network type is 5G")
                return "5G"
            }
            else -> {
                Timber.d("Network type not detected")
            }
        }

        return result
    }

    /**
     * Checks if the internet connection is available
     * using Context
     *
     * @param context - Application context
     * @return Boolean
     */
    fun isOnlineNew(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Below API 28 (P) the legacy active NetworkInfo is used, the same test as isOnline.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val netInfo = cm.getActiveNetworkInfo()
            return netInfo != null && netInfo.isConnected
        } else {
            // From API 28, any network counts, not only the active one, if it has the internet
            // capability, is validated and runs over wifi, cellular or ethernet. With no networks
            // at all, any returns false.
            return cm.allNetworks.any {
                val actNW = cm.getNetworkCapabilities(it)
                actNW?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                    actNW.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true &&
                    (
                        actNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            actNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            actNW.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        )
            }
        }
    }

    fun isOnlineNewSimplified(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Below API 23 (M) this falls back to NetworkInfo; from 23 only the active network is
        // checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val netInfo = cm.activeNetworkInfo
            return netInfo?.isConnected ?: false
        } else {
            // A null active network or null capabilities means offline.
            val nw = cm.activeNetwork ?: return false
            val actNW = cm.getNetworkCapabilities(nw) ?: return false
            // Unlike isOnlineNew, this needs no internet or validated capability, only a wifi or
            // cellular transport, so an ethernet-only connection reports false.
            return actNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                actNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                false
        }
    }
}
