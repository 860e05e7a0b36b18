/*
 * Shared LiveData fields let screens exchange a selection, scroll data, vsoLeft, vsoRight and an
 * acceptNext flag.
 */
package com.brirolia.app.data.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FavoritesViewSharedViewModel : ViewModel() {
    val selected = MutableLiveData<Int>()
    val scrollData = MutableLiveData<Pair<Int, Int>>()
    val vsoLeft = MutableLiveData<Int>()
    val vsoRight = MutableLiveData<Int>()
    /**
     * Starts false; the others start unset.
     */
    val acceptNext = MutableLiveData(false)
}
