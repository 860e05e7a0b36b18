/*
 * Callbacks a map screen implements to receive MapPresenter's district list or its error.
 */
package com.brirolia.app.presentation.features.home.map

import com.brirolia.app.data.model.District

interface MapView {

    fun getDistrictsSuccess(districts: List<District>)
    fun getDistrictsError(throwable: Throwable)

}
