/*
 * Keeps one random session UUID in preferences and creates it on the first read; deleting writes
 * an empty string, so the next read makes a new one.
 */
package com.milerix.utils

import java.util.UUID

object APUUIDUtils {
    fun getSessionUUID(): String? {
        var uuid = APPrefUtils.readString("PREFS_SESSION_ID", "")

        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()

            APPrefUtils.writeString("PREFS_SESSION_ID", uuid)
        }

        return uuid
    }

    fun deleteSessionUUID() {
        APPrefUtils.writeString("PREFS_SESSION_ID", "")
    }
}
