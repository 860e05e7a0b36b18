/*
 * Callbacks a screen implements to receive HtmlViewPresenter's HTML text or its error.
 */
package com.brirolia.app.presentation.features.html_views

interface HtmlViewView {

    fun getHtmlViewSuccess(content: String)
    fun getHtmlViewError(throwable: Throwable)

}
