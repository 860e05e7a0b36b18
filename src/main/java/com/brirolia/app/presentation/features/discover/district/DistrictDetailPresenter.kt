/*
 * Fetches one district on the IO scheduler and hands it, or the error, to the view on the Android
 * main thread. Each request's subscription goes into one shared composite so that unsubscribe can
 * drop them all together.
 */
package com.brirolia.app.presentation.features.discover.district

import com.brirolia.app.data.model.District
import com.brirolia.app.data.repository.DistrictRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DistrictDetailPresenter(
    private val view: DistrictDetailView,
    private val repository: DistrictRepository
) {

    private val subscriptions = CompositeSubscription()

    /**
     * The locale is passed to the repository unchanged. The view gets one success call for each
     * district emitted, and an error ends the request with a single error call.
     */
    fun getDistrict(id: Int, locale: String? = null) {
        subscriptions.add(repository.getDistrict(id, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<District>() {
                override fun onCompleted() {
                    // Nothing
                }

                override fun onError(e: Throwable) {
                    view.getDistrictError(e)
                }

                override fun onNext(district: District) {
                    view.getDistrictSuccess(district)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
