/*
 * Plain record of a language entry's id, code and timestamps.
 */
package com.brirolia.app.data.model

data class Language(
    val id: Int,
    val code: String,
    val createdAt: Long,
    val lastUpdatedAt: Long?,
    val language: String
)
