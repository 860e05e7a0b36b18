package com.brirolia.app.presentation.features.search

import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult
import com.brirolia.app.data.repository.SearchRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Handles data transactions for SearchFragment
 */
class SearchPresenter(private val view: SearchView, private val repository: SearchRepository) {

    /**
     * Loads the characters and years offered as search criteria.
     */
    fun getSearchData(locale: String? = null) {
        repository.getSearchData(locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchData>() {
                override fun onNext(searchData: SearchData) {
                    view.getSearchDataSuccess(searchData)
                }

                override fun onError(e: Throwable) {
                    view.getSearchDataError(e)
                }

                override fun onCompleted() {}
            })
    }

    /**
     * Every criterion may be null and reaches the API unchanged.
     */
    fun search(query: String?, characterId: Int?, dates: List<String>?, locale: String? = null) {
        repository.search(query, characterId, dates, locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchResult>() {
                override fun onNext(result: SearchResult) {
                    view.searchSuccess(result)
                }

                override fun onError(e: Throwable) {
                    view.searchError(e)
                }

                override fun onCompleted() {}
            })
    }
}
