/*
 * Fetches characters for an optional locale from ApiManager and converts the response into a list
 * of Character.Section via CharacterMapper.transformSections.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.CharacterMapper
import com.brirolia.app.data.model.Character
import rx.Observable

class CharacterRepository(private val mApiManager: ApiManager) {

    fun getCharacters(locale: String?): Observable<List<Character.Section>> {
        return mApiManager.getCharacters(locale).map(CharacterMapper::transformSections)
    }

}
