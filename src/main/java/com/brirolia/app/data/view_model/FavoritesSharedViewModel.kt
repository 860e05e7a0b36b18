/*
 * Keeps favorite POI and character ids in memory, loaded once from the favorites repository at
 * construction. Each add or remove edits the matching id list, publishes the affected object
 * through its LiveData, then saves the whole list; POI changes also register a tag event through
 * TagsUtils.
 */
package com.brirolia.app.data.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brirolia.app.MainApplication
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.model.POI
import com.brirolia.app.presentation.utils.TagsUtils

class FavoritesSharedViewModel : ViewModel() {

    private val favoritesRepository = MainApplication.favoritesRepository

    var addedPoi = MutableLiveData<POI>()
    var removedPoi = MutableLiveData<POI>()
    var addedChar = MutableLiveData<Character>()
    var removedChar = MutableLiveData<Character>()

    var favoritePois = mutableListOf<Int>()
    var favoriteChars = mutableListOf<Int>()

    init {
        // getFromSharedPrefs returns a pair: first holds POI ids, second holds character ids.
        val favIds = favoritesRepository.getFromSharedPrefs()
        favoritePois = favIds.first.toMutableList()
        favoriteChars = favIds.second.toMutableList()
    }

    fun addPoi(poi: POI) {
        // Setting value must happen on the main thread, because LiveData.setValue throws on other
        // threads.
        favoritePois.add(poi.id)
        addedPoi.value = poi
        favoritesRepository.savePoisToLocal(favoritePois)
        TagsUtils.registerEventAddFavorite(poi.id)
    }

    fun removePoi(poi: POI) {
        favoritePois.remove(poi.id)
        removedPoi.value = poi
        favoritesRepository.savePoisToLocal(favoritePois)
        TagsUtils.registerEventRemoveFavorite(poi.id)
    }

    /**
     * contains scans the list linearly.
     */
    fun isPoiFav(id: Int): Boolean = favoritePois.contains(id)

    fun addChar(character: Character) {
        favoriteChars.add(character.id)
        addedChar.value = character
        favoritesRepository.saveCharsToLocal(favoriteChars)
    }

    fun removeChar(character: Character) {
        favoriteChars.remove(character.id)
        removedChar.value = character
        favoritesRepository.saveCharsToLocal(favoriteChars)
    }

    fun isCharFav(id: Int): Boolean = favoriteChars.contains(id)
}
