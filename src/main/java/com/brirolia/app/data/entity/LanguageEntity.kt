/*
 * Plain data holder for one language; lastUpdatedAt may be null.
 */
package com.brirolia.app.data.entity

data class LanguageEntity (
    val id: Int,
    val code: String,
    val createdAt: Long,
    val lastUpdatedAt: Long?,
    val language: String
)
