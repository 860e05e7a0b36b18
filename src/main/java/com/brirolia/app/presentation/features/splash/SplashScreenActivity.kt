/*
 * Shows a splash layout whose top and bottom banners grow by the system-bar insets. On each resume
 * while a network is reported connected, it sets up the locale text and schedules the home screen
 * after 3000 ms. The pending launch lives in the handler and is cancelled in onPause, so the home
 * screen opens only after three uninterrupted seconds in the foreground. Offline, the splash
 * simply stays.
 */
package com.brirolia.app.presentation.features.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.milerix.manager.text.APTextManager
import com.brirolia.app.R
import com.brirolia.app.presentation.base.BaseActivity
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.ApiUtils
import com.brirolia.app.presentation.utils.LocaleManager

class SplashScreenActivity : BaseActivity()
{
    // Holds the pending launch of the home screen, dropped when the splash pauses.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.splash_screen_activity)

        super.onCreate(savedInstanceState)

        // The base height is read once, outside the listener, so each inset pass adds to the
        // layout height instead of stacking. For example, a 120 px banner with a 48 px navigation
        // bar stays 168 px however often insets are dispatched.
        val bottomHeight = findViewById<ImageView>(R.id.bottom_banner).layoutParams.height
        findViewById<ImageView>(R.id.bottom_banner).setOnApplyWindowInsetsListener { v, insets ->
            v.layoutParams.height = bottomHeight + insets.systemWindowInsetBottom
            insets
        }
        val topHeight = findViewById<ImageView>(R.id.top_banner).layoutParams.height
        findViewById<ImageView>(R.id.top_banner).setOnApplyWindowInsetsListener { v, insets ->
            v.layoutParams.height = topHeight + insets.systemWindowInsetTop
            insets
        }
    }

    override fun onResume()
    {
        if (ApiUtils.isOnline(this))
        {
            LocaleManager.init(this)
            // Locale is stored as "<language>_<country>"
            LocaleManager.getLocale().split("_").let {
                APTextManager.setCustomLocale(it[1], it[0])
            }
            APTextManager.init()

            // Posted again on every online resume; the cancel in onPause keeps these posts from
            // piling up.
            handler.postDelayed({ launchMain() }, 3000)
        }

        super.onResume()
    }

    override fun onPause()
    {
        // A later resume posts the launch again.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    private fun launchMain()
    {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
