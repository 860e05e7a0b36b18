/*
 * Pairs an optional character with an optional point-of-interest list, and either may be null.
 */
package com.brirolia.app.data.entity

data class SearchResultEntity(val personage: CharacterEntity?, val pois: List<POIEntity>?)
