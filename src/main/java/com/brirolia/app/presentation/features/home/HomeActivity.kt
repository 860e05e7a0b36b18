/*
 * Hosts the home screen. onCreate builds a HomePresenter, requests push permission, gets a fused
 * location client and creates the map, characters and chronology fragments, adding only the map
 * fragment on a fresh start. It also reads a coordinate list from the paris.json asset into
 * parisEdges for other code to read, and it ends the stats session in onDestroy. On the first
 * three fresh launches it shows a presentation dialog whose texts come from APTextManager, with a
 * stored launch counter tracking those launches.
 */
package com.brirolia.app.presentation.features.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.milerix.manager.push.APPushManager
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import com.milerix.utils.APPrefUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.presentation.base.BaseActivity
import com.brirolia.app.presentation.features.characters.CharactersFragment
import com.brirolia.app.presentation.features.chronology.ChronologyFragment
import com.brirolia.app.presentation.features.home.map.MapFragment

class HomeActivity : BaseActivity(), HomeView {

    lateinit var mapFragment: MapFragment
        private set
    lateinit var charactersFragment: CharactersFragment
        private set
    lateinit var chronologyFragment: ChronologyFragment
        private set
    lateinit var locationClient: FusedLocationProviderClient
        private set
    /**
     * Set in onCreate from paris.json as LatLng points in file order; because it is lateinit,
     * reading it before then throws.
     */
    lateinit var parisEdges: List<LatLng>
    private lateinit var mHomePresenter: HomePresenter
    /**
     * Stays null when the intent has no extras; otherwise it holds the extra_home boolean, which
     * is false when absent.
     */
    private var mFlag: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.home_activity)
        super.onCreate(savedInstanceState)
        mHomePresenter = HomePresenter(
                homeRepository = MainApplication.districtRepository,
                homeView = this
        )

        initBundle()

        initTexts()

        APPushManager.requestPermissionIfNeeded()

        locationClient = LocationServices.getFusedLocationProviderClient(this)

        // All three fragments are created on every onCreate, but the map fragment is added only
        // when there is no saved state, since after recreation the fragment manager restores the
        // fragments it already held.
        mapFragment = MapFragment.newInstance()
        charactersFragment = CharactersFragment.newInstance()
        chronologyFragment = ChronologyFragment.newInstance()

        if (savedInstanceState == null) showMap()

        loadParisEdges()

        loader?.visibility = View.GONE

        // A recreated activity (rotation) is not a new launch.
        if (savedInstanceState == null && shouldShowPresentationDialog()) showPresentationDialog()
    }

    override fun onDestroy() {
        super.onDestroy()

        APStatsManager.endSession()
    }

    private fun initTexts() {
    }

    private fun showMap() {
        supportFragmentManager.beginTransaction()
                .add(R.id.coordinator_layout, mapFragment)
                .commit()
    }

    private fun hideNavigationBar() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    private fun hideStatusBar() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    private fun initBundle() {
        mFlag = intent.extras?.getBoolean("extra_home", false)
    }

    private fun loadParisEdges() {
        // The naming policy and serializeNulls do not affect this parse, which reads only nested
        // number arrays. An entry [2.3, 48.8] becomes LatLng(48.8, 2.3), because LatLng takes
        // latitude first.
        val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .serializeNulls()
                .create()

        // use closes the reader even if readText throws; a missing asset makes open throw, which
        // fails onCreate.
        val json = assets.open("paris.json")
                .bufferedReader()
                .use { it.readText() }

        // Each entry is [longitude, latitude]
        parisEdges = gson.fromJson<List<List<Double>>>(
                json,
                object : TypeToken<List<List<Double>>>() {}.type
        ).map { LatLng(it[1], it[0]) }
    }

    fun showPresentationDialog() {
        val view = layoutInflater.inflate(R.layout.presentation_dialog, null, false)

        // show() creates and displays the dialog at once, so its views are filled in while it is
        // already on screen.
        val alertDialog = AlertDialog.Builder(view.context)
                .setView(view)
                .show()

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        alertDialog.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
        )

        val buttonDiscover = view.findViewById<MaterialButton>(R.id.button_discover)

        with(view) {
            findViewById<TextView>(R.id.title).text = APTextManager.getString("intro_title")
            findViewById<TextView>(R.id.subtitle).text = APTextManager.getString("intro_content")
            findViewById<TextView>(R.id.districts).text = APTextManager.getString("intro_districts")
            findViewById<TextView>(R.id.pois).text = APTextManager.getString("intro_pois")
            buttonDiscover.text = APTextManager.getString("intro_button")
        }

        // Both the discover button and the exit icon only dismiss the dialog.
        buttonDiscover.setOnClickListener { alertDialog.dismiss() }

        view.findViewById<ImageView>(R.id.button_exit).setOnClickListener { alertDialog.dismiss() }
    }

    private fun shouldShowPresentationDialog(): Boolean {
        // The count is read before it is incremented, so stored values 0, 1 and 2 return true and
        // the dialog shows three times; from 3 on it returns false while the count keeps growing.
        // Since && stops early in onCreate, recreations never reach this counter.
        val launches = APPrefUtils.readInteger("shared_launch_count", 0)

        APPrefUtils.writeInteger("shared_launch_count", launches + 1)

        return launches < 3
    }

}
