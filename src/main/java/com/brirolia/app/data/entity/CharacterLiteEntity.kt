/*
 * Plain character summary holding only id, name and function, with no parceling.
 */
package com.brirolia.app.data.entity

data class CharacterLiteEntity(
    val id: Int,
    val name: String,
    val function: String
)
