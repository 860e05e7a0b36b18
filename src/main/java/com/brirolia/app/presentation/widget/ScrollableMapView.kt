/*
 * Map view that keeps its parent from intercepting touches, so a containing view cannot take over
 * a drag on the map once it has started.
 */
package com.brirolia.app.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

class ScrollableMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : MapView(context, attrs) {

    /**
     * Blocks parent interception from finger down until finger up, and reports every event as
     * consumed whatever the map itself returns.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.action?.let {
            when (it) {
                MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        super.dispatchTouchEvent(ev)

        return true
    }
}
