/*
 * Fetches one POI by id and optional locale from ApiManager and maps the response with
 * POISMapper.transform.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.POISMapper
import com.brirolia.app.data.model.POI
import rx.Observable

class POIRepository(private val mApiManager: ApiManager) {
    fun getPOI(id: Int, locale: String?): Observable<POI> {
        return mApiManager.getPOI(id, locale).map(POISMapper::transform)
    }
}
