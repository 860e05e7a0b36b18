/*
 * Shows the district map screen: a hosted map view whose lifecycle is forwarded by hand, district
 * markers built from a shared view model, and toolbar buttons that open other screens. On creation
 * the presenter fetches districts only when the shared view model has none. Its success callback
 * stores them in the view model, whose observer, attached once the map is ready, builds a
 * MapMarkersManager. The map callback styles the map, limits the camera and zoom, restores the
 * last camera position kept in a field, and sets up the center button, asking for location
 * permission when needed. The answer to that request decides whether the button centers the camera
 * or shows a dialog.
 */
package com.brirolia.app.presentation.features.home.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.milerix.manager.text.APTextManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView as GmsMapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.data.view_model.DistrictsSharedViewModel
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.DiscoverFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.search.SearchFragment
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils

class MapFragment : BaseFragment(), MapView {

    companion object {
        const val BOTTOM_FRAGMENT_TAG = "bottom_fragment_tag"
        /**
         * Equal to MIN_ZOOM, so the first view is as far out as the user may zoom.
         */
        private const val DEFAULT_ZOOM = 11.99f
        private const val MIN_ZOOM = 11.99f
        private const val REQUEST_PERMISSION_LOCATION: Int = 3

        @JvmStatic
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }

    private lateinit var googleMap: GoogleMap
    private var mapMarkersManager: MapMarkersManager? = null

    private lateinit var presenter: MapPresenter

    /**
     * Outlives the view: it is kept while this fragment sits on the back stack, so a rebuilt map
     * reopens where the user left it.
     */
    private var currentCameraPosition: CameraPosition? = null

    private val districtsViewModel: DistrictsSharedViewModel by activityViewModels()
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()

    /**
     * Set in onCreate when a fetch starts and cleared once onViewCreated has shown the loader, so
     * a view rebuilt after the back stack does not show it again.
     */
    private var showLoader = false
    private var askPermission = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on every fragment creation, but nothing reads it.
        askPermission = true
        presenter = MapPresenter(this, MainApplication.districtRepository)
        // The view model is scoped to the activity, so districts fetched by an earlier instance
        // are reused without a new request.
        if (districtsViewModel.districts.value == null) {
            presenter.getDistricts()
            showLoader = true
        }
        TagsUtils.registerViewMap()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (showLoader) {
            getView()?.findViewById<ProgressBar>(R.id.loader)?.let {
                ViewUtils.show(it)
            }
            showLoader = false
        }

        initClicks()
        // The map view must get onCreate before getMapAsync runs in initMap, and the rest of its
        // lifecycle is forwarded in the overrides below.
        view.findViewById<GmsMapView>(R.id.map).onCreate(savedInstanceState)
        initMap()

        view.findViewById<TextView>(R.id.search).text =
            APTextManager.getString("home_search_placeholder")
    }

    private fun initMap() {
        view!!.findViewById<GmsMapView>(R.id.map).getMapAsync {
            onMapReady(it)

            // Observe data from ViewModel
            val districtsLiveData = districtsViewModel.districts
            // Observing inside the ready callback means markers are only built once googleMap is
            // set; each non-empty emission builds a new MapMarkersManager in place of the old one.
            districtsLiveData.observe(viewLifecycleOwner) {
                if (::googleMap.isInitialized) {
                    initMapUIFromDistricts(it)
                }
            }
        }
    }

    private fun onMapReady(googleMap: GoogleMap) {

        this.googleMap = googleMap

        try {
            // A null context passes null as the style, and a missing raw resource throws
            // NotFoundException, which is caught so the rest of the setup still runs.
            val success = googleMap.setMapStyle(
                context?.let {
                    MapStyleOptions.loadRawResourceStyle(
                        it, R.raw.map_style
                    )
                }
            )

            if (!success) {
                Log.e("MapFragment", "Style parsing failed")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("MapFragment", "Can't find style. Error: ", e)
        }

        // Fixed start point at DEFAULT_ZOOM; it is replaced below by currentCameraPosition when
        // one was saved.
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(48.864716, 2.349014),
                DEFAULT_ZOOM
            )
        )

        activity?.let {
            // The first callback wires the center button as enabled; the second asks for fine
            // location, and the answer arrives in onRequestPermissionsResult.
            MapUtils.enableMyPosition(it, googleMap, { gMap, _ ->
                initButtonMyPosition(it, gMap, true)
            }, { _ ->
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_PERMISSION_LOCATION
                )
            })
        }

        // A null bound, when the host is not HomeActivity or has no edges, leaves the camera
        // target unbounded.
        googleMap.setLatLngBoundsForCameraTarget(
            (activity as? HomeActivity)?.parisEdges?.let {
                MapUtils.genBoundsFromEdges(it)
            }
        )

        googleMap.setMinZoomPreference(MIN_ZOOM)

        // Restored after the bounds and minimum zoom are set, so the saved position is held to the
        // same limits.
        currentCameraPosition?.let {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(it))
        }

        // Every move is forwarded to the markers manager, when one exists, and the new position is
        // remembered for the next view.
        googleMap.setOnCameraMoveListener {
            mapMarkersManager?.onCameraMoveListener(googleMap)
            currentCameraPosition = googleMap.cameraPosition
        }
    }

    internal fun initMapUIFromDistricts(districts: List<District>) {
        // An empty list leaves any existing markers manager as it is.
        if (districts.isNotEmpty()) {
            initMapMarkers(districts)
        }
    }

    private fun initButtonMyPosition(
        activity: Activity,
        googleMap: GoogleMap,
        isPosEnabled: Boolean
    ) {
        // Each call replaces the click listener, so the latest permission state decides what the
        // button does.
        view!!.findViewById<ImageView>(R.id.button_center)?.setOnClickListener {
            (activity as? HomeActivity)?.let { activity ->

                if (isPosEnabled) {
                    // The last known location comes back asynchronously through the success
                    // listener.
                    val lastLocation = activity.locationClient.lastLocation
                    lastLocation.addOnSuccessListener { location: Location? ->
                        (context as? HomeActivity)?.let { activity ->
                            // Got last known location. In some rare situations this can be null.
                            if (location != null && MapUtils.isPosInParis(location, activity)) {
                                // Zoom 15 is much closer than the 11.99 default, framing the area
                                // around the user.
                                googleMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        LatLng(location.latitude, location.longitude),
                                        15f
                                    )
                                )
                            } else {
                                // Shown both when no location is known and when it falls outside
                                // what isPosInParis accepts.
                                AlertDialog.Builder(activity)
                                    .setTitle(APTextManager.getString("map_center_outside_title"))
                                    .setMessage(APTextManager.getString("map_center_outside_text"))
                                    .setPositiveButton(APTextManager.getString("ok")) { _, _ ->
                                    }
                                    .show()
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder(activity)
                        .setTitle(APTextManager.getString("map_center_disabled_title"))
                        .setMessage(APTextManager.getString("map_center_disabled_text"))
                        .setPositiveButton(APTextManager.getString("ok")) { _, _ ->
                        }
                        .show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        activity?.let { activity ->

            when (requestCode) {
                REQUEST_PERMISSION_LOCATION -> {
                    // Request for location permission.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission has been granted. Enable the user position on the map.
                        MapUtils.enableMyPosition(activity, googleMap, { gMap, _ ->
                            initButtonMyPosition(activity, gMap, true)
                        }, { _ ->
                            initButtonMyPosition(activity, googleMap, false)
                        })
                    } else {
                        // An empty grantResults, as when the request is cancelled, also lands here
                        // and leaves the button showing the disabled dialog.
                        initButtonMyPosition(activity, googleMap, false)
                    }
                }
            }
        }
    }

    private fun initMapEdges(districts: List<District>?) {
        districts?.let {
            for (district in districts) {
                val rectOptions = PolygonOptions().addAll(district.edges)
                googleMap.addPolygon(rectOptions)
            }
        }
    }

    /**
     * Needs a context; without one no manager is built, so camera moves are not forwarded and
     * onPause has nothing to clear.
     */
    private fun initMapMarkers(districts: List<District>?) {
        districts?.let {

            context?.let {
                mapMarkersManager = MapMarkersManager(
                    it, districts, googleMap, childFragmentManager, favsViewModel
                )
            }
        }
    }

    private fun initClicks() {

        view!!.findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            showNavigationMenu()
        }

        view!!.findViewById<ImageView>(R.id.toolbar_right_button).setOnClickListener {
            // replace removes this fragment's view while it waits on the back stack; going back
            // builds a new view whose map restores currentCameraPosition.
            parentFragmentManager.beginTransaction().apply {
                addToBackStack(null)
                // Animations apply only to operations added after this call, so it must come
                // before replace.
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.still,
                    R.anim.still,
                    R.anim.slide_out_right
                )
                replace(R.id.coordinator_layout, DiscoverFragment.newInstance())
                commit()
            }
        }

        view!!.findViewById<TextView>(R.id.search).setOnClickListener {
            // add keeps the map view alive beneath the search screen instead of destroying it.
            parentFragmentManager.beginTransaction().apply {
                addToBackStack(null)
                setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.still,
                    R.anim.still,
                    R.anim.slide_out_bottom
                )
                add(R.id.coordinator_layout, SearchFragment.newInstance())
                commit()
            }
        }

        view!!.findViewById<ImageView>(R.id.button_legend).setOnClickListener {
            (activity as? HomeActivity)?.showPresentationDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        view!!.findViewById<GmsMapView>(R.id.map).onStart()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<GmsMapView>(R.id.map).onResume()
    }

    override fun onPause() {
        // Selections are cleared before pausing, so the map comes back with nothing selected.
        mapMarkersManager?.let {
            it.removeDistrictSelection()
            it.removePoiSelection()
        }
        super.onPause()
        view!!.findViewById<GmsMapView>(R.id.map).onPause()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<GmsMapView>(R.id.map).onStop()
    }

    override fun onDestroyView() {
        // Called before super so the view still exists and the map can be found.
        view!!.findViewById<GmsMapView>(R.id.map).onDestroy()
        super.onDestroyView()
    }

    // The request started in onCreate goes on while the view is away on the back stack.
    override fun onDestroy() {
        presenter.unsubscribe()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // No view while the map waits on the back stack under another screen.
        view?.findViewById<GmsMapView>(R.id.map)?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<GmsMapView>(R.id.map).onLowMemory()
    }


    /**
     * API callbacks.
     */
    override fun getDistrictsSuccess(districts: List<District>) {
        // Setting the value triggers the observer from initMap if the map is already ready;
        // otherwise the observer gets the districts when it attaches.
        districtsViewModel.districts.value = districts

        // The view is gone while another screen replaces the map; the districts wait in the view model.
        view?.findViewById<ProgressBar>(R.id.loader)?.let {
            ViewUtils.hide(it)
        }
    }

    override fun getDistrictsError(throwable: Throwable) {

        // The loader is hidden on failure too; the error message reaches the user only when the
        // host is HomeActivity.
        view?.findViewById<ProgressBar>(R.id.loader)?.let {
            ViewUtils.hide(it)
        }

        Log.e("DiscoverFragment", "onError: ", throwable)
        (activity as? HomeActivity)?.showSnackbar(APTextManager.getString("error_occurred"))
    }
}
