/*
 * Keeps a launcher icon badge count in shared preferences and pushes each change to
 * ShortcutBadger. Add, remove and clear all go through setBadgeCount, which stores the new value
 * before applying it.
 */
package com.milerix.utils

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger
import timber.log.Timber

object APBadgeUtils {
    private const val BADGE_PREF_KEY = "BADGE_PREF_KEY"

    fun addOneBadge(context: Context) {
        val badgeCount = getBadgeCount() + 1
        setBadgeCount(context.applicationContext, badgeCount)
    }

    fun removeOneBadge(context: Context) {
        // Decrementing from 0 stays at 0, so the stored count never goes negative.
        val badgeCount = (getBadgeCount() - 1).coerceAtLeast(0)
        setBadgeCount(context.applicationContext, badgeCount)
    }

    fun clearBadge(context: Context) {
        setBadgeCount(context.applicationContext, 0)
    }

    private fun getBadgeCount(): Int {
        return APPrefUtils.readInteger(BADGE_PREF_KEY, 0)
    }

    private fun setBadgeCount(
        context: Context,
        count: Int,
    ) {
        APPrefUtils.writeInteger(BADGE_PREF_KEY, count)
        val success = ShortcutBadger.applyCount(context, count)
        Timber.d(success.toString())
    }
}
