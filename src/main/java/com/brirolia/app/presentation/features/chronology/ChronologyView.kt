/*
 * Callback contract for a chronology load, reporting either the failure or the loaded list.
 */
package com.brirolia.app.presentation.features.chronology

import com.brirolia.app.data.model.Chronology

interface ChronologyView {

    fun getChronologyError(throwable: Throwable)

    /**
     * The list is never null.
     */
    fun getChronologySuccess(chronology: List<Chronology>)
}
