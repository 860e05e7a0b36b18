/*
 * Callbacks through which the presenter delivers the language list or a load error on the main
 * thread.
 */
package com.brirolia.app.presentation.features.navigation_menu

import com.brirolia.app.data.model.Language

interface NavigationMenuView {
    fun getLanguagesSuccess(languages : List<Language>)
    fun getLanguagesError(throwable: Throwable)
}
