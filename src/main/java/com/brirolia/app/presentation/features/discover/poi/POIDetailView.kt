package com.brirolia.app.presentation.features.discover.poi

import com.brirolia.app.data.model.POI

// View interface for POI Detail screen (getPOI)
interface POIDetailView {
    /**
     * POIDetailPresenter calls both methods on the main thread.
     */
    fun getPOISuccess(poi: POI)
    fun getPOIError(throwable: Throwable)
}
