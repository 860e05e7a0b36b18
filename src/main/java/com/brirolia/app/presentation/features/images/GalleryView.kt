/*
 * Callback that GalleryAdapter uses to report the position of a tapped cell to its host.
 */
package com.brirolia.app.presentation.features.images

interface GalleryView {
    fun onClick(position: Int)
}
