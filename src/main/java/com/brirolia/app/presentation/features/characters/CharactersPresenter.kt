/*
 * Fetches character sections from the repository on the IO scheduler and hands the result or the
 * error to the view on the Android main thread. Every request's subscription goes into one
 * CompositeSubscription, so the view can drop pending callbacks when its layout is destroyed.
 */
package com.brirolia.app.presentation.features.characters

import com.brirolia.app.data.model.Character.Section
import com.brirolia.app.data.repository.CharacterRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class CharactersPresenter(private val view: CharactersView, private val repository: CharacterRepository) {

    private val subscriptions = CompositeSubscription()

    fun getCharacters(locale: String? = null) {
        subscriptions.add(repository.getCharacters(locale = locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Subscriber<List<Section>>() {
                override fun onNext(sections: List<Section>) {
                    view.getCharactersSuccess(sections)
                }

                // Nothing happens on completion, so the view resets its loading state only in the
                // success or error callback.
                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    view.getCharactersError(e)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
