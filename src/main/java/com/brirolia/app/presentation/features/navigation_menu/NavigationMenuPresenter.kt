/*
 * Loads the language list off the main thread and passes each result or error to the
 * NavigationMenuView. getLanguages subscribes on the IO scheduler, observes on the main thread and
 * adds the subscription to a shared CompositeSubscription. The fragment must call unsubscribe when
 * its view is destroyed, so that callbacks do not reach a view that is gone.
 */
package com.brirolia.app.presentation.features.navigation_menu

import com.brirolia.app.data.model.Language
import com.brirolia.app.data.repository.LanguagesRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NavigationMenuPresenter(private val view: NavigationMenuView, private val repository: LanguagesRepository) {

    /**
     * Holds the subscription of every getLanguages call made so far, until unsubscribe clears
     * them.
     */
    private val subscriptions = CompositeSubscription()

    /*-----------------------*/
    /** languages management **/
    /*-----------------------*/

    fun getLanguages(locale: String? = null) {
        // The locale is passed to the repository unchanged, and each call adds a new subscription,
        // so repeated calls can leave several requests running at once.
        subscriptions.add(repository
                .getLanguages(locale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Language>>() {
                    // Completion needs no handling because every list has already been delivered
                    // through onNext.
                    override fun onCompleted() {
                    }

                    override fun onNext(languages: List<Language>) {
                        view.getLanguagesSuccess(languages)
                    }

                    override fun onError(e: Throwable) {
                        view.getLanguagesError(e)
                    }
                }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
