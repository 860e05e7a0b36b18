/*
 * Wraps two ApiManager calls, loading search data and running a search, and maps each response
 * into app models with SearchMapper.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.SearchMapper
import com.brirolia.app.data.model.SearchData
import com.brirolia.app.data.model.SearchResult
import rx.Observable

class SearchRepository(private val mApiManager: ApiManager) {
    fun getSearchData(locale: String?): Observable<SearchData> {
        return mApiManager.getSearchData(locale)
            .map { t -> SearchMapper.transform(t) }
    }

    /**
     * All filters, including nulls, go straight to ApiManager; SearchMapper.transform turns the
     * raw response into a SearchResult.
     */
    fun search(
        query: String?,
        characterId: Int?,
        dates: List<String>?,
        locale: String?
    ): Observable<SearchResult> {
        return mApiManager.search(query, characterId, dates, locale)
            .map { t -> SearchMapper.transform(t) }
    }
}
