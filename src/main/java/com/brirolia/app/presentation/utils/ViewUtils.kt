package com.brirolia.app.presentation.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * The view is removed from the layout (GONE), not only made invisible.
     */
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Closes the soft keyboard opened for the window that holds view.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
