/*
 * Pairs a DistrictRepository with a HomeView and declares no methods.
 */
package com.brirolia.app.presentation.features.home

import com.brirolia.app.data.repository.DistrictRepository

class HomePresenter(
        private val homeRepository: DistrictRepository,
        private val homeView: HomeView
)
