/*
 * Keeps favorite POI and character ids in the app's shared preferences and loads the matching
 * records from ApiManager. The save methods write each id list as its toString text, which
 * getFromSharedPrefs parses back as a JSON integer array. Each fetch method sends its ids for one
 * kind and an empty list for the other, then maps both halves of the reply with POISMapper and
 * CharacterMapper.
 */
package com.brirolia.app.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brirolia.app.MainApplication
import com.brirolia.app.data.manager.remote.ApiManager
import com.brirolia.app.data.mapper.CharacterMapper
import com.brirolia.app.data.mapper.POISMapper
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.POI
import rx.Observable

class FavoritesRepository(private val mApiManager: ApiManager) {

    fun getFromSharedPrefs() : Pair<List<Int>, List<Int>> {
        val sharedPreferences = MainApplication.instance.sharedPreferences
        // A missing key falls back to "[]", giving an empty list.
        val poiIds : List<Int> = Gson().fromJson(sharedPreferences.getString(SHARED_POI_IDS, "[]"),
                                                 object: TypeToken<List<Int>>() {}.type)

        val charIds : List<Int> = Gson().fromJson(sharedPreferences.getString(SHARED_CHAR_IDS, "[]"),
                                                  object: TypeToken<List<Int>>() {}.type)

        return Pair(poiIds, charIds)
    }

    fun getFavoritePoisFromIds(ids: List<Int>, locale: String? = null)
            : Observable<Pair<List<POI>, List<Character>>> =
            mApiManager.getFavorites(ids, listOf(), locale).map { Pair(
                    POISMapper.transform(it.first), CharacterMapper.transform(it.second)) }

    fun getFavoriteCharactersFromIds(ids: List<Int>, locale: String? = null)
            : Observable<Pair<List<POI>, List<Character>>> =
            mApiManager.getFavorites(listOf(), ids, locale).map { Pair(
                    POISMapper.transform(it.first), CharacterMapper.transform(it.second)) }

    fun savePoisToLocal(ids: List<Int>) {
        val editor = MainApplication.instance.sharedPreferences.edit()

        // listOf(3, 7).toString() gives "[3, 7]", which is also valid JSON, so getFromSharedPrefs
        // can read it back; apply() writes in the background.
        editor.putString(SHARED_POI_IDS, ids.toString())
        editor.apply()
    }

    fun saveCharsToLocal(ids: List<Int>) {
        val editor = MainApplication.instance.sharedPreferences.edit()

        editor.putString(SHARED_CHAR_IDS, ids.toString())
        editor.apply()
    }

    companion object {
        private const val SHARED_POI_IDS = "shared_poi_ids"
        private const val SHARED_CHAR_IDS = "shared_char_ids"
    }
}
