/*
 * Loads the available languages for an optional locale from ApiManager and maps the response into
 * Language models with LanguageMapper.transform.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.LanguageMapper
import com.brirolia.app.data.model.Language
import rx.Observable

class LanguagesRepository(private val mApiManager: ApiManager) {

    fun getLanguages(locale: String?): Observable<List<Language>> {
        return mApiManager.getLanguages(locale).map(LanguageMapper::transform)
    }

}
