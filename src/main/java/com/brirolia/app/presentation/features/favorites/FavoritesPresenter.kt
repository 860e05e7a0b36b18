package com.brirolia.app.presentation.features.favorites

import com.brirolia.app.data.model.POI
import com.brirolia.app.data.repository.FavoritesRepository
import kotlin.Pair
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

// Presenter class to handle business logic for Favorites screen (getFavoritePois and getFavoriteCharacters)
class FavoritesPresenter(private val view: FavoritesView, private val repository: FavoritesRepository) {

    private val subscriptions = CompositeSubscription()
    // Call the repository to get the list of favorite POIs and pass the results to the view
    fun getFavoritePois(ids: List<Int>, locale: String? = null) {
        // The repository call runs on the io scheduler and results are delivered on the main
        // thread.
        subscriptions.add(repository.getFavoritePoisFromIds(ids, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Subscriber<Pair<List<POI>, List<com.brirolia.app.data.model.Character>>>() {
                // Completion needs no action, because the view hears only from onNext or onError.
                override fun onCompleted() {}

                override fun onError(error: Throwable) {
                    view.getFavoritesError(error)
                }

                // POIs come first and characters second; the Pair is passed on unchanged.
                override fun onNext(results: Pair<List<POI>, List<com.brirolia.app.data.model.Character>>) {
                    view.getFavoritesSuccess(results)
                }
            }))
    }
    // Call the repository to get the list of favorite Characters and pass the results to the view
    fun getFavoriteCharacters(ids: List<Int>, locale: String? = null) {
        // This follows the same flow as getFavoritePois and reports through the same view
        // callbacks, so the callback does not show which call produced it.
        subscriptions.add(repository.getFavoriteCharactersFromIds(ids, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Subscriber<Pair<List<POI>, List<com.brirolia.app.data.model.Character>>>() {
                override fun onCompleted() {}

                override fun onError(error: Throwable) {
                    view.getFavoritesError(error)
                }

                override fun onNext(results: Pair<List<POI>, List<com.brirolia.app.data.model.Character>>) {
                    view.getFavoritesSuccess(results)
                }
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
