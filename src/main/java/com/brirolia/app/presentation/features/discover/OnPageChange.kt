/*
 * Single callback for implementers to react when the pager's page changes.
 */
package com.brirolia.app.presentation.features.discover

interface OnPageChange {
    fun onPageChanged()
}
