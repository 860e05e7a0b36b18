/*
 * Pairs a list of lite character entries with a list of date strings.
 */
package com.brirolia.app.data.entity

data class SearchDataEntity(val personages: List<CharacterLiteEntity>, val dates: List<String>)
