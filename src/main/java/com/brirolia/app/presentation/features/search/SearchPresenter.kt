/*
 * Runs the repository's two search requests on the io scheduler and passes each answer or error to
 * the SearchView on the main thread. Every subscription is added to one CompositeSubscription.
 * Because clear, unlike unsubscribe, leaves the composite usable, the presenter can still start
 * requests after unsubscribe.
 */
package com.brirolia.app.presentation.features.search

import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult
import com.brirolia.app.data.repository.SearchRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Handles data transactions for SearchFragment
 */
class SearchPresenter(private val view: SearchView, private val repository: SearchRepository) {

    /**
     * Holds every request still running, from both methods, so unsubscribe can drop them together.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Loads the characters and years offered as search criteria.
     */
    fun getSearchData(locale: String? = null) {
        // Each call adds a new subscription. Two overlapping calls both deliver, in the order they
        // finish.
        subscriptions.add(repository.getSearchData(locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchData>() {
                override fun onNext(searchData: SearchData) {
                    view.getSearchDataSuccess(searchData)
                }

                override fun onError(e: Throwable) {
                    view.getSearchDataError(e)
                }

                // Nothing is left to do here, since the result already went out in onNext.
                override fun onCompleted() {}
            }))
    }

    /**
     * Every criterion may be null and reaches the API unchanged.
     */
    fun search(query: String?, characterId: Int?, dates: List<String>?, locale: String? = null) {
        // Same flow as getSearchData, with a SearchResult in place of the search criteria.
        subscriptions.add(repository.search(query, characterId, dates, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchResult>() {
                override fun onNext(result: SearchResult) {
                    view.searchSuccess(result)
                }

                override fun onError(e: Throwable) {
                    view.searchError(e)
                }

                // A single answer is expected, so completion only ends the subscription.
                override fun onCompleted() {}
            }))
    }

    /** Drops the answers of the requests still running; later requests still go out. */
    fun unsubscribe() = subscriptions.clear()
}
