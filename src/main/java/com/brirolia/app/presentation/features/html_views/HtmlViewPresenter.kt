/*
 * Fetches the HTML text for a page type from HtmlViewRepository on an io thread and passes it, or
 * the failure, to a HtmlViewView on the main thread. Each call's subscription goes into one
 * CompositeSubscription that unsubscribe clears.
 */
package com.brirolia.app.presentation.features.html_views

import com.brirolia.app.data.repository.HtmlViewRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class HtmlViewPresenter(
    private val view: HtmlViewView,
    private val repository: HtmlViewRepository
) {

    private val subscriptions = CompositeSubscription()

    fun getHtmlView(
        type: HtmlViewFragment.Type,
        locale: String? = null
    ) {
        // The repository receives the type's web-service name and the locale as given, which is
        // null when the caller passes none.
        subscriptions.add(repository.getHtmlView(type.getWsName(), locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<String>() {
                override fun onCompleted() {
                    // Nothing to do here
                }

                override fun onError(e: Throwable) {
                    // An error ends this subscription, so neither onNext nor onCompleted follows.
                    view.getHtmlViewError(e)
                }

                override fun onNext(htmlView: String) {
                    // Each emitted string goes to the view unchanged.
                    view.getHtmlViewSuccess(htmlView)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
