/*
 * Marker interface that HomeActivity implements so HomePresenter can hold it.
 */
package com.brirolia.app.presentation.features.home

interface HomeView
