/*
 * Declares the remote calls the app makes, each returning an RxJava Observable of data entities
 * and each taking a nullable locale. The entity types these calls emit are the inputs that the
 * mapper objects turn into models.
 */
package com.brirolia.app.data.manager.remote

import com.brirolia.app.data.entity.CharacterEntity
import com.brirolia.app.data.entity.ChronologyEntity
import com.brirolia.app.data.entity.DistrictEntity
import com.brirolia.app.data.entity.LanguageEntity
import com.brirolia.app.data.entity.POIEntity
import com.brirolia.app.data.entity.PartnerEntity
import com.brirolia.app.data.entity.SearchDataEntity
import com.brirolia.app.data.entity.SearchResultEntity
import rx.Observable

interface ApiManager {

    fun getCharacters(locale: String?): Observable<List<CharacterEntity.SectionEntity>>

    fun getChronologies(locale: String?): Observable<List<ChronologyEntity>>

    fun getDistricts(locale: String?): Observable<List<DistrictEntity>>

    /**
     * Fetches one district by its id, where getDistricts emits the whole list.
     */
    fun getDistrict(id: Int, locale: String?): Observable<DistrictEntity>

    /**
     * Takes the ids of favorite POIs and characters and emits both lists together as one Pair,
     * with POIs first and characters second.
     */
    fun getFavorites(poiIds: List<Int>, characterIds: List<Int>, locale: String?): Observable<Pair<List<POIEntity>, List<CharacterEntity>>>

    /**
     * Emits a single String looked up by the given name.
     */
    fun getHtmlView(name: String, locale: String?): Observable<String>

    fun getLanguages(locale: String?): Observable<List<LanguageEntity>>

    fun getPOI(id: Int, locale: String?): Observable<POIEntity>

    fun getPartners(locale: String?): Observable<List<PartnerEntity>>

    fun getSearchData(locale: String?): Observable<SearchDataEntity>

    /**
     * query and characterId may be null to leave them unset; dates may be null or empty.
     */
    fun search(query: String?, characterId: Int?, dates: List<String>?, locale: String?): Observable<SearchResultEntity>

}
