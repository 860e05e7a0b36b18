/*
 * Wraps the ApiManager district calls, mapping responses with DistrictMapper.transform into either
 * the full District list or a single District looked up by id.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.DistrictMapper
import com.brirolia.app.data.model.District
import rx.Observable

class DistrictRepository(private val mApiManager: ApiManager) {

    fun getDistricts(locale: String?): Observable<List<District>> {
        return mApiManager.getDistricts(locale).map(DistrictMapper::transform)
    }

    fun getDistrict(id: Int, locale: String?): Observable<District> {
        return mApiManager.getDistrict(id, locale).map(DistrictMapper::transform)
    }

}
