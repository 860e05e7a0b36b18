/*
 * Receives the result of loading characters: grouped sections on success, or the error.
 */
package com.brirolia.app.presentation.features.characters

import com.brirolia.app.data.model.Character

interface CharactersView {
    fun getCharactersSuccess(sections: List<Character.Section>)
    fun getCharactersError(throwable: Throwable)
}
