package com.brirolia.app.presentation.features.favorites

import com.brirolia.app.data.model.POI
import kotlin.Pair

// View interface for Favorites screen (getFavoritePois and getFavoriteCharacters)
interface FavoritesView {
    /**
     * POIs come first and characters second; neither list is null.
     */
    fun getFavoritesSuccess(favs: Pair<List<POI>, List<com.brirolia.app.data.model.Character>>)
    fun getFavoritesError(throwable: Throwable)
}
