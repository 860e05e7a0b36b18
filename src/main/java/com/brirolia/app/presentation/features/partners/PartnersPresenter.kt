/*
 * Loads partners from the repository on an IO thread and hands each emitted list, or the error, to
 * the PartnersView on the main thread. Every request's subscription is kept in one
 * CompositeSubscription, so unsubscribe can drop them together.
 */
package com.brirolia.app.presentation.features.partners

import com.brirolia.app.data.model.Partner
import com.brirolia.app.data.repository.PartnersRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PartnersPresenter(
        private val view: PartnersView,
        private val repository: PartnersRepository) {

    private val subscriptions = CompositeSubscription()

    /**
     * A null locale is passed to the repository as is; the fragment always calls without one.
     */
    fun getPartners(locale: String? = null) {
        subscriptions.add(repository.getPartners(locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Partner>>() {
                    override fun onNext(partners: List<Partner>) {
                        view.getPartnersSuccess(partners)
                    }

                    override fun onError(e: Throwable) {
                        view.getPartnersError(e)
                    }

                    override fun onCompleted() { }
                }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
