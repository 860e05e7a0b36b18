/*
 * Loads chronologies from the repository on an IO thread and hands the list or the error to the
 * view on the main thread. Each call adds its subscription to one shared CompositeSubscription, so
 * unsubscribe can drop all pending answers at once.
 */
package com.brirolia.app.presentation.features.chronology

import com.brirolia.app.data.model.Chronology
import com.brirolia.app.data.repository.ChronologyRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ChronologyPresenter(private val view: ChronologyView,
                          private val repository: ChronologyRepository
) {

    private val subscriptions = CompositeSubscription()

    /**
     * Each call starts a new request, so overlapping calls, such as a refresh during the first
     * load, each report to the view.
     */
    fun getChronologies(locale : String? = null) {
        subscriptions.add(repository.getChronologies(locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Chronology>>() {
                    override fun onNext(chronology: List<Chronology>) {
                        view.getChronologySuccess(chronology)
                    }

                    override fun onError(e: Throwable) {
                        view.getChronologyError(e)
                    }

                    override fun onCompleted() {}
                }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
