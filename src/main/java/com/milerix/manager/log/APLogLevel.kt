/*
 * Defines the SDK's five ordered log levels, whose numbers drive the streaming threshold, and maps
 * them from configuration strings and to Android logcat priorities.
 */
package com.milerix.manager.log

import android.util.Log

/*
 VERBOSE Log.VERBOSE 2
 DEBUG Log.DEBUG 3
 INFO Log.INFO 4
 WARN Log.WARN 5
 ERROR Log.ERROR 6

 */

enum class APLogLevel (val level:Int) {
    VERBOSE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4);


    companion object {

        /**
         * A non-numeric string makes toInt throw NumberFormatException; any number outside 0 to 4
         * falls back to VERBOSE.
         */
        fun getAPLogLevel(level: String): APLogLevel = when (level.toInt()) {
            1 -> DEBUG
            2 -> INFO
            3 -> WARN
            4 -> ERROR
            0 -> VERBOSE
            else -> {
                VERBOSE
            }
        }

        fun getPriority(level: APLogLevel): Int = when (level) {
            VERBOSE -> Log.VERBOSE
            DEBUG -> Log.DEBUG
            INFO -> Log.INFO
            WARN -> Log.WARN
            ERROR -> Log.ERROR
        }
    }

}
