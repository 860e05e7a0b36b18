/*
 * Callbacks through which PartnersPresenter returns a load result or error.
 */
package com.brirolia.app.presentation.features.partners

import com.brirolia.app.data.model.Partner

interface PartnersView {
    fun getPartnersSuccess(partners: List<Partner>)
    fun getPartnersError(throwable: Throwable)
}
