package com.brirolia.app.presentation.features.search

import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult

/**
 * Callbacks the search screen receives; SearchPresenter calls them on the main thread.
 */
interface SearchView {
    fun getSearchDataSuccess(searchData: SearchData)
    fun getSearchDataError(throwable: Throwable)
    fun searchSuccess(result: SearchResult)
    fun searchError(throwable: Throwable)
}
