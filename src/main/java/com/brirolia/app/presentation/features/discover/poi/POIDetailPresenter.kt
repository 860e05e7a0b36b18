package com.brirolia.app.presentation.features.discover.poi

import com.brirolia.app.data.model.POI
import com.brirolia.app.data.repository.POIRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

// Presenter class to handle business logic for POI Detail screen (getPOI)
class POIDetailPresenter(private val view: POIDetailView, private val repository: POIRepository) {

    private val subscriptions = CompositeSubscription()
    // Call the repository to get the POI details and pass the results to the view
    fun getPOI(id: Int, locale: String? = null) {
        // The repository call runs on the io scheduler and both callbacks arrive on the main
        // thread, so the view may update widgets directly.
        subscriptions.add(repository.getPOI(id, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<POI>() {
                // Completion needs no action, because the view learns the result only from onNext
                // or onError.
                override fun onCompleted() {}

                override fun onError(error: Throwable) {
                    view.getPOIError(error)
                }

                override fun onNext(poi: POI) {
                    view.getPOISuccess(poi)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
