/*
 * Requests chronologies for an optional locale from ApiManager and converts each emitted response
 * into a list of Chronology with ChronologyMapper.transform.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.ChronologyMapper
import com.brirolia.app.data.model.Chronology
import rx.Observable

class ChronologyRepository(private val mApiManager: ApiManager) {
    fun getChronologies(locale: String?): Observable<List<Chronology>> {
        return mApiManager.getChronologies(locale).map(ChronologyMapper::transform)
    }
}
