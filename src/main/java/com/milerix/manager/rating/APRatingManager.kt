/*
 * Decides at start-up whether to show a rating prompt, then fetches its content from the server
 * and opens a rating screen. start stores the config and the feedback flag in companion fields,
 * then runs the display check, which counts this launch in preferences. The prompt is requested
 * only when the launch-count, elapsed-time and active conditions all pass. On a parsed response,
 * while the app is running, showRating resets the counters and opens the activity. start must run
 * before request or the check, because ratingConf is lateinit.
 */
package com.milerix.manager.rating

import android.content.Intent

import com.milerix.APConst
import com.milerix.APModuleManagerBase
import com.milerix.APSDK
import com.milerix.manager.conf.entities.rating.APComponentRating
import com.milerix.manager.log.APLog
import com.milerix.manager.log.APLogLevel
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.APWSRequest
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.utils.APPrefUtils

import com.google.gson.Gson

import timber.log.Timber

//TODO rename to ...Handler
class APRatingManager : APModuleManagerBase() {

    companion object {
        private val TAG = "APRatingManager"

        /**
         * Reading this before start has assigned it throws UninitializedPropertyAccessException.
         */
        lateinit var ratingConf: APComponentRating
        var feedbackEnabled: Boolean = false

        fun start(componentRating: APComponentRating, feedback: Boolean) {
            ratingConf = componentRating
            feedbackEnabled = feedback

            APLog.printAPLog(APLogLevel.WARN, TAG, "STARTED")

            // Each call counts one launch, whether or not the prompt is then shown.
            requestIfConform()
        }

        //-----------------
        // data request
        //-----------------

        fun request(listener: OnAPRatingListener? = null, campaignId: Int? = null) {

            if (listener != null) {
                listener.onStart()
            }

            val request = APWSRequest(APWSManager.HttpMethod.GET, "/sdk/rating", object : OnAPWSCallListener() {
                override fun onResponse(request: APWSRequest, response: Any) {
                    super.onResponse(request, response)
                    try {
                        // A response that is not a String throws ClassCastException, which the
                        // catch below turns into onEnd(false); a null entity goes to the else
                        // branch.
                        val entity = Gson().fromJson(response as String, APRatingEntity::class.java)

                        if (entity != null) {
                            val rating = APRatingModel()
                            rating.parseEntity(entity)

                            // When the app is not running, nothing is shown and the listener gets
                            // no onEnd call at all.
                            if (APSDK.isApplicationRunning()) {
                                showRating(rating)
                                if (listener != null) {
                                    listener.onEnd(true)
                                }
                            }
                        } else {
                            Timber.w("Rating data not matching entity")
                            if (listener != null) {
                                listener.onEnd(false)
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Timber.w("Rating data parsing failed")
                        if (listener != null) {
                            listener.onEnd(false)
                        }
                    }
                }

                override fun onError(request: APWSRequest, httpCode: Int, responseContent: String) {
                    super.onError(request, httpCode, responseContent)
                    if (listener != null) {
                        listener.onEnd(false)
                    }
                }
            })

            // campaign_id is sent only when a campaign is given; otherwise the server picks the
            // rating.
            if (campaignId != null) {
                request.addGetParam("campaign_id", campaignId)
            }
            request.isSdkRequest = true
            APWSManager.doRequest(request)
        }

        //-----------------
        // data display
        //-----------------

        private fun requestIfConform() {
            if (ratingMustBeDisplay()) {
                request()
            } else {
                Timber.i("Rating display conditions not satisfied")
            }
        }

        private fun ratingMustBeDisplay(): Boolean {
            val currentTime = System.currentTimeMillis() / 1000
            // On the first check, now is stored as the last view, so minTimeSinceLastView counts
            // from first use. With 86400 there, nothing shows during the first day.
            var lastViewTime = APPrefUtils.readLong(APConst.PREF_RATING_LAST_VIEW, 0)

            if (lastViewTime == 0L) {
                APPrefUtils.writeLong(APConst.PREF_RATING_LAST_VIEW, currentTime)
                lastViewTime = currentTime
            }

            val launchsCount = APPrefUtils.readInteger(APConst.PREF_RATING_LAUNCHS, 0)
            // This counter is only read here, and it gates display to the second app launch
            // onward.
            val appLaunchCount = APPrefUtils.readInteger("cpt_lancement", 0)

            // The incremented count is saved before the checks, so launches that show nothing
            // still add up.
            val newLaunchCount = launchsCount + 1
            APPrefUtils.writeInteger(APConst.PREF_RATING_LAUNCHS, newLaunchCount)
            // All four conditions must hold. With 4 stored launches and minLaunchSinceLastView 5,
            // newLaunchCount is 5 and that check passes.
            var oKDisplay = true

            //et on n'affiche qu'au 2e lancement
            oKDisplay = oKDisplay && (appLaunchCount > 1)
            //min de launchs depuis la derniere view
            oKDisplay = oKDisplay && (newLaunchCount >= ratingConf.minLaunchSinceLastView)
            //min de temps depuis la derniere view
            oKDisplay = oKDisplay && (currentTime >= lastViewTime + ratingConf.minTimeSinceLastView)
            //rating activé dans le BO
            oKDisplay = oKDisplay && ratingConf.active

            return oKDisplay
        }

        internal fun showRating(rating: APRatingModel) {
            val currentTime = System.currentTimeMillis() / 1000
            // Resetting both the view time and the launch count makes the next prompt wait for
            // both minimums again.
            APPrefUtils.writeLong(APConst.PREF_RATING_LAST_VIEW, currentTime)
            APPrefUtils.writeInteger(APConst.PREF_RATING_LAUNCHS, 0)
            val ratingActivity = Intent(APModuleManagerBase.context, APRatingActivity::class.java)
            ratingActivity.putExtra("EXTRA_RATING", rating)
            // NEW_TASK lets startActivity run from a context that is not an Activity.
            ratingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ratingActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            APModuleManagerBase.context.startActivity(ratingActivity)
        }
    }
}
