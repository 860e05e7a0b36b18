/*
 * Plain holder of two search lists; unlike its neighbours, it is not Parcelable.
 */
package com.brirolia.app.data.model

data class SearchData(
    val personages: List<CharacterLite>,
    val dates: List<String>
)
