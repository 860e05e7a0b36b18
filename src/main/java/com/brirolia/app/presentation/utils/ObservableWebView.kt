/*
 * Passes each scroll change of the WebView to the one listener set last, after the WebView has
 * handled the change itself.
 */
package com.brirolia.app.presentation.utils

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that reports its own scroll changes to one listener.
 */
class ObservableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Null until set. Each later set replaces the earlier listener.
     */
    private var onScrollChangeListener: OnScrollChangeListener? = null

    fun setOnScrollChangeListener(listener: OnScrollChangeListener) {
        onScrollChangeListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs after super, so the WebView's own handling is done first.
        onScrollChangeListener?.onScrollChange(this, l, t, oldl, oldt)
    }

    interface OnScrollChangeListener {
        fun onScrollChange(v: WebView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }
}
