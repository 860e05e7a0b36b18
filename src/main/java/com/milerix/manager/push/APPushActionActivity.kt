/*
 * Handles taps and dismissals of SDK push notifications in an activity that does its work in
 * onCreate and finishes at once. A dismissal only lowers the badge count. A tap with a payload
 * records a click stat, then opens the redirect URL, passes it on as a deep link, or brings back
 * the main activity. Finally, it may trigger a rating request.
 */
package com.milerix.manager.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.milerix.APSDK
import com.milerix.manager.push.entities.APPush
import com.milerix.manager.rating.APRatingManager
import com.milerix.utils.APBadgeUtils
import com.google.gson.Gson
import timber.log.Timber

class APPushActionActivity : AppCompatActivity() {

    val TAG = "APPushActionActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        processPushActions()

        finish()
    }

    /**
     * Keeps getIntent in step with the latest delivered intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    fun processPushActions() {

        Timber.d("processPushActions")

        intent.extras?.run {

            if (getBoolean("EXTRA_PUSH_CANCELED", false)) {

                // click on removed notification
                APBadgeUtils.removeOneBadge(this@APPushActionActivity)

                Timber.d("cancel")

            } else if (containsKey("EXTRA_PUSH_PAYLOAD")) {

                // The payload is an APPush serialized as JSON and read back with Gson.
                val push = Gson().fromJson(getString("EXTRA_PUSH_PAYLOAD"), APPush::class.java)

                APPushManager.processStats(push.id, APPushManager.AP_PUSH_CLICKED)

                push.urlRedirect?.let {

                    // Both http and https links open in the browser; anything else goes to the SDK
                    // listener as a deep link.
                    if (it.startsWith("http")) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(browserIntent)
                    } else {
                        APSDK.listener?.onDeepLinkReceived(it)
                    }

                } ?: run {

                    // Without a redirect, a running app only has its badge lowered, while a
                    // stopped app is relaunched through the main activity intent.
                    if(APSDK.isApplicationRunning()) {
                        // the app is running in background
                        APBadgeUtils.removeOneBadge(this@APPushActionActivity)

                    } else {
                        // the app is stopped
                        // return to main activity
                        Timber.d("activity")

                        APPushManager.mainActivityIntent?.let {
                            // Flags are cleared and this intent's extras are copied, so the main
                            // activity receives the push data.
                            it.flags = 0
                            it.putExtras(this@APPushActionActivity.intent.extras!!)
                            startActivity(it)
                            APBadgeUtils.removeOneBadge(this@APPushActionActivity)
                        }

                    }
                }


                // process rating request

                if (push.data?.has("apnl_id_rating") == true) {
                    // The rating id is read from the push data as an int and passed to
                    // APRatingManager.request with a null first argument.
                    push.data?.get("apnl_id_rating")?.asInt?.run {
                        APRatingManager.request(null, this)
                    }
                }
                else {
                    Timber.i( "no apnl_id_rating data")
                }

            } else {
                Timber.d("no payload")
            }

        }


    }
}
