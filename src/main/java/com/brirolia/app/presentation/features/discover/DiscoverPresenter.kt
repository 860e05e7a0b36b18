package com.brirolia.app.presentation.features.discover

import com.brirolia.app.data.model.District
import com.brirolia.app.data.repository.DistrictRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Handles data transactions for DiscoverFragment
 */
class DiscoverPresenter(private val view: DiscoverView, private val repository: DistrictRepository) {

    private val subscriptions = CompositeSubscription()

    /**
     * Asynchronous call to get the districts from the repository
     */
    fun getDistricts() {
        // The fetch runs on the io scheduler; callbacks return on the main thread, as the view
        // requires.
        subscriptions.add(repository.getDistricts(null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<District>>() {
                // Each emission replaces the whole list in the view.
                override fun onNext(t: List<District>) {
                    view.getDistrictsSuccess(t)
                }

                override fun onError(e: Throwable) {
                    view.getDistrictsError(e)
                }

                override fun onCompleted() {
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
