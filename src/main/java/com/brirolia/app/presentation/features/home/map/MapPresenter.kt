/*
 * Loads the district list off the main thread and hands it, or the failure, to a MapView on the
 * main thread. Each getDistricts call adds its subscription to one CompositeSubscription, which
 * unsubscribe empties when the screen no longer wants results.
 */
package com.brirolia.app.presentation.features.home.map

import com.brirolia.app.data.model.District
import com.brirolia.app.data.repository.DistrictRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class MapPresenter(
    private val view: MapView,
    private val repository: DistrictRepository
) {

    private val subscriptions = CompositeSubscription()

    fun getDistricts() {
        // The null argument goes to the repository unchanged. Work runs on io and callbacks on the
        // main thread, so the view can touch its widgets directly.
        subscriptions.add(repository.getDistricts(null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<District>>() {
                override fun onCompleted() {
                    // Nothing to do here
                }

                override fun onError(e: Throwable) {
                    // After onError the subscription ends, so neither onNext nor onCompleted
                    // follows.
                    view.getDistrictsError(e)
                }

                override fun onNext(t: List<District>) {
                    // Runs once for each list emitted, passing it to the view as delivered.
                    view.getDistrictsSuccess(t)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
