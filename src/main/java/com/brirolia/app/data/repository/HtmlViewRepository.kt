/*
 * Passes a named HTML view request and optional locale straight to ApiManager, returning its
 * String Observable unmapped.
 */
package com.brirolia.app.data.repository

import com.brirolia.app.data.manager.remote.ApiManager
import rx.Observable

class HtmlViewRepository(private val mApiManager: ApiManager) {
    fun getHtmlView(name: String, locale: String?): Observable<String> {
        return mApiManager.getHtmlView(name, locale)
    }
}
