package com.brirolia.app.presentation.features.chronology

import com.brirolia.app.data.model.Chronology

interface ChronologyView {

    fun getChronologyError(throwable: Throwable)

    /**
     * The list may be null, so implementations must handle that case.
     */
    fun getChronologySuccess(chronology: List<Chronology>?)
}
