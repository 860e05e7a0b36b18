package com.brirolia.app.presentation.features.discover

import com.brirolia.app.data.model.District

/**
 * View contract implemented by the discover screen
 */
interface DiscoverView {
    /**
     * DiscoverPresenter calls both methods on the main thread.
     */
    fun getDistrictsSuccess(districts: List<District>)
    fun getDistrictsError(throwable: Throwable)
}
