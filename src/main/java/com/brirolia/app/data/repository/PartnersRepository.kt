/*
 * Fetches partners for a locale from the ApiManager and maps the raw response into Partner models
 * through PartnerMapper.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.PartnerMapper
import com.brirolia.app.data.model.Partner
import rx.Observable

class PartnersRepository(private val mApiManager: ApiManager) {

    fun getPartners(locale: String?): Observable<List<Partner>> {
        return mApiManager.getPartners(locale)
            .map { PartnerMapper.transform(it) }
    }
}
