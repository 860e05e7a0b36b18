/*
 * Callbacks the district presenter uses to deliver a fetched district or its failure.
 */
package com.brirolia.app.presentation.features.discover.district

import com.brirolia.app.data.model.District

interface DistrictDetailView {
    fun getDistrictSuccess(district: District)
    fun getDistrictError(throwable: Throwable)
}
