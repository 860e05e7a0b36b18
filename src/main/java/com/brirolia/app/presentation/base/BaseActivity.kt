/*
 * Gives activities shared helpers for user feedback: a snackbar on the coordinator layout, a short
 * toast, and a blocking alert dialog that can end the activity. onCreate looks up the loader,
 * toolbar and coordinator views by id and opens the private preferences file. It then calls the
 * overridable onClick hook, so a subclass that overrides onClick has it run once during creation.
 */
package com.brirolia.app.presentation.base

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.brirolia.app.R
import com.milerix.manager.text.APTextManager
import android.content.SharedPreferences

/**
 * @brief The base activity, other activities should inherit from it.
 */
open class BaseActivity : AppCompatActivity() {

    var coordinatorLayout: CoordinatorLayout? = null
    var toolbar: Toolbar? = null
    var sharedPreferences: SharedPreferences? = null
    var loader: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lookups search the current content view, and any id not found leaves its field null,
        // which the safe calls below tolerate.
        loader = findViewById<RelativeLayout>(R.id.loader)
        toolbar = findViewById(R.id.toolbar)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        sharedPreferences = getSharedPreferences("shared_prefs_file", MODE_PRIVATE)
        onClick()
    }

    fun showSnackbar(message: String) {
        coordinatorLayout?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The dialog can't be cancelled by back or outside taps, so OK is the only way out; with
     * closeOnPositiveClick true it also finishes the activity.
     */
    fun showDialog(title: String, message: String, closeOnPositiveClick: Boolean) {
        AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { _, _ ->
                if (closeOnPositiveClick) finish()
            }
            .setCancelable(false)
            .show()
    }

    fun showNoConnexionDialog() {
        showDialog(APTextManager.getString("offline_popin_title"), APTextManager.getString("offline_popin_description"), false)
    }

    open fun onClick() {
        // Swallows clicks so they don't reach the views under the loader
        loader?.setOnClickListener {  }
    }
}
