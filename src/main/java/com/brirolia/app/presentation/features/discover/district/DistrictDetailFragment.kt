/*
 * Shows one district's detail screen: header picture, name and introduction, optional audio
 * narration, dynamic media views, a list of its points of interest, a chronology carousel and a
 * map with one marker per point of interest. The district comes either as a parcel in the
 * arguments, which fills the UI at once in onViewCreated, or as an id, which asks
 * DistrictDetailPresenter to load it and fills the UI in getDistrictSuccess. Map markers and list
 * rows stay in step: tapping a marker selects its row, tapping the map clears it, and the shared
 * favourites view model redraws markers and updates rows when a favourite changes. The fragment
 * forwards lifecycle calls to the map view by hand and registers with MediaPlayerSingleton to
 * switch the audio icon between play and pause.
 */
package com.brirolia.app.presentation.features.discover.district

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.PolyUtil
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.DistrictChronologyCarouselPagerAdapter
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.html_views.HtmlViewFragment
import com.brirolia.app.presentation.utils.AudioPlayerObserver
import com.brirolia.app.presentation.utils.DynamicViewUtils
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils
import com.brirolia.app.presentation.widget.ScrollableMapView
import java.io.File
import java.io.FileOutputStream

/**
 * Implements DistrictDetailView for the presenter's results and AudioPlayerObserver for the shared
 * player's state changes; the audio callbacks act only when the reported view is this fragment's
 * root view.
 */
class DistrictDetailFragment : BaseFragment(), DistrictDetailView, AudioPlayerObserver {

    companion object {
        private const val TAG = "DistrictDetailFragment"
        private const val ARG_DISTRICT: String = "arg_district"
        private const val ARG_ID: String = "arg_id"

        /**
         * Four marker icons, picked by getPoiBmp from two flags: whether the marker is the
         * selected one and whether its point of interest is a favourite.
         */
        private val markerDrawable: Int = R.drawable.map_pinmediummulti_png
        private val markerFavoriteDrawable: Int = R.drawable.map_pinmediumfavorismulti_png
        private val selectedMarkerDrawable: Int = R.drawable.map_pinmediumvert_png
        private val selectedMarkerFavoriteDrawable: Int = R.drawable.map_pinmediumfavorisvert_png

        @JvmStatic
        fun newInstance(district: District): DistrictDetailFragment {
            val fragment = DistrictDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_DISTRICT, district)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(id: Int): DistrictDetailFragment {
            val fragment = DistrictDetailFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var presenter: DistrictDetailPresenter
    /**
     * Null until a district is known, either from the arguments or, for an id-only fragment, from
     * getDistrictSuccess; share does nothing while it is null.
     */
    private var district: District? = null
    /**
     * Stays 0 when the arguments carry a district; a non-zero value is what starts the load in
     * onViewCreated.
     */
    private var districtId: Int = 0
    /**
     * Assigned only when the district has a non-empty chronology, hence the isInitialized check in
     * onPause.
     */
    private lateinit var chronologyAdapter: DistrictChronologyCarouselPagerAdapter
    /**
     * The marker listeners use this adapter; initUIFromDistrict builds it before initMap, so it
     * exists by the time they run.
     */
    private lateinit var poiAdapter: DistrictPOIRecyclerViewAdapter
    /**
     * One marker per point of interest, each tagged with its POI; null until the map has loaded,
     * so favourite changes before then reach only the list.
     */
    private var markers: List<Marker>? = null
    /**
     * The marker drawn with the selected icon and z-index 1, or null when nothing is selected.
     */
    private var currentMarker: Marker? = null
    /**
     * Scoped to the activity, so favourite changes made by other fragments of the same activity
     * arrive here too.
     */
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            presenter = DistrictDetailPresenter(this, MainApplication.districtRepository)
            arguments?.let {
                // A parcelled district takes priority; the id is read only when no district was
                // passed, so at most one of the two drives the UI.
                district = it.getParcelable(ARG_DISTRICT)
                if (district == null) {
                    districtId = it.getInt(ARG_ID)
                }
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            return inflater.inflate(R.layout.fragment_district_detail, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Added with each view and removed again in onDestroyView.
            MediaPlayerSingleton.addObserver(this)
            // The map view needs its lifecycle forwarded: onCreate here, then onResume, onPause,
            // onDestroy and onLowMemory in the matching callbacks.
            requireView().findViewById<ScrollableMapView>(R.id.mapview).onCreate(savedInstanceState)

            // Uses the parcelled district's id, or the argument id when only that was given.
            TagsUtils.registerViewDistrictDetail(district?.id ?: districtId)
            initToolbar()
            setToolbarScrollListener()
            district?.let { initUIFromDistrict(it) }
            // A district from the arguments leaves districtId at 0, so both paths never run
            // together.
            if (districtId != 0) {
                presenter.getDistrict(districtId)
            }
            // Opens the bibliography page on top of this fragment in the same container, with a
            // back-stack entry so back returns here.
            requireView().findViewById<TextView>(R.id.text_resources).setOnClickListener {
                val ft = parentFragmentManager.beginTransaction()
                ft.addToBackStack(null)
                ft.setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                ft.add(
                    R.id.coordinator_layout,
                    HtmlViewFragment.newInstance(
                        HtmlViewFragment.Type.BIBLIOGRAPHY,
                        HtmlViewFragment.ToolbarLeftButton.BACK
                    )
                )
                ft.commit()
            }
            // Adjust pager's height to accomodate larger fonts.
            val chronologyPager = requireView().findViewById<ViewPager>(R.id.chronology_pager)
            val params = chronologyPager.layoutParams
            // Scales the layout's fixed height by the user's font scale; e.g. a 200 px pager at
            // fontScale 1.3 becomes 260 px.
            params.height =
                (params.height.toFloat() * resources.configuration.fontScale).toInt()
            chronologyPager.layoutParams = params
        }

        // Fades the audio controls and shrinks the header while the content scrolls.
        private fun setToolbarScrollListener() {
            requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object :
                NestedScrollView.OnScrollChangeListener {

                // Header height taken from the first scroll event, before any shrinking; 0 means
                // not yet measured.
                private var measuredHeight = 0

                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int,
                ) {
                    // The first event only records the height, so that event neither fades nor
                    // shrinks anything.
                    if (measuredHeight == 0) {
                        measuredHeight =
                            requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                    } else {
                        // Alpha falls linearly with the scroll offset, reaching 0 at 250 px; e.g.
                        // scrollY 100 gives 0.6.
                        requireView().findViewById<ImageView>(R.id.button_audio).alpha =
                            1f - v.scrollY.toFloat() / 250
                        requireView().findViewById<ProgressBar>(R.id.loader_audio).alpha =
                            1f - v.scrollY.toFloat() / 250
                        val headerLayout = requireView().findViewById<ConstraintLayout>(R.id.header_layout)
                        val headerParams = headerLayout.layoutParams
                        // The header shrinks linearly to nothing at 400 px of scroll, clamped at
                        // 0; e.g. a 600 px header at scrollY 100 becomes 450 px.
                        headerParams.height =
                            (measuredHeight * (1f - v.scrollY.toFloat() / 400)).toInt().coerceAtLeast(0)
                        headerLayout.layoutParams = headerParams
                    }

                }
            })
        }

        /**
         * Fills each part of the screen from one district, called from onViewCreated or
         * getDistrictSuccess; the list adapter is built before the map so the marker listeners can
         * use it.
         */
        private fun initUIFromDistrict(district: District) {
            initAudio(district)
            initTexts(district)
            // Dynamic media views are built only while the fragment has a context and the district
            // has media.
            context?.let {
                val medias = district.medias
                if (medias != null) {
                    DynamicViewUtils.initDynamicViews(it, medias,
                        requireView().findViewById(R.id.dynamic_views_layout))
                }
            }
            initPOIsRecyclerView(district)
            initChronology(district)
            initMap(district)
            Glide.with(requireView().findViewById<ImageView>(R.id.image))
                .load(district.picture)
                .into(requireView().findViewById(R.id.image))
        }

        private fun initAudio(district: District) {
            // INVISIBLE keeps the button's space in the layout while hiding it when there is no
            // audio file.
            if (district.audioFile == null) {
                requireView().findViewById<ImageView>(R.id.button_audio).visibility = INVISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.button_audio).visibility = VISIBLE
                requireView().findViewById<ImageView>(R.id.button_audio).setOnClickListener { onAudioClickListener(district) }
            }
        }

        /**
         * Shows the loader, then hands playback to the shared player; both lambdas given to it
         * hide the loader again. The root view passed here is what the observer callbacks later
         * compare against.
         */
        private fun onAudioClickListener(district: District) {
            ViewUtils.show(requireView().findViewById<ProgressBar>(R.id.loader_audio))
            try {
                MediaPlayerSingleton.startPlaying(
                    district.audioFile!!,
                    requireView(),
                    { ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader_audio)) },
                    { ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader_audio)) }
                )
            } catch (exception: Exception) {
                // Any failure hides the loader again and shows the error snackbar.
                ViewUtils.hide(requireView().findViewById<ProgressBar>(R.id.loader_audio))
                (context as HomeActivity?)?.showSnackbar(APTextManager.getString("error_occurred"))
            }
        }

        private fun initMap(district: District) {
            // The map loads asynchronously; if the fragment is no longer attached by then, nothing
            // is set up.
            requireView().findViewById<ScrollableMapView>(R.id.mapview).getMapAsync { googleMap ->
                val activity = activity ?: return@getMapAsync
                MapUtils.initMap(activity, googleMap)
                // Add markers
                this.markers = ArrayList<Marker>(10).apply {
                    district.pois.forEach { poi ->
                        add(
                            googleMap.addMarker(
                                MarkerOptions()
                                    .position(poi.location)
                                    .icon(getPoiBmp(poi, selected = false))
                            )!!.apply { tag = poi }
                        )
                    }
                }
                // Add listeners
                googleMap.setOnMarkerClickListener { marker ->
                    currentMarker?.zIndex = 0f
                    // The tapped marker is raised above the others after the previous one is
                    // lowered.
                    marker.zIndex = 1f
                    // Tapping the already selected marker only keeps it on top; a new one swaps
                    // icons with the old one and selects the matching list row by POI id.
                    if (marker != currentMarker) {
                        val poi: POI = marker.tag as POI
                        currentMarker?.let { lastMarker ->
                            lastMarker.setIcon(getPoiBmp((lastMarker.tag as POI), selected = false))
                        }
                        currentMarker = marker
                        marker.setIcon(getPoiBmp(poi, true))
                        poiAdapter.setSelection(poi.id)
                    }
                    // Returning true consumes the click, so the map skips its default marker
                    // handling.
                    true
                }
                // A tap on empty map clears the selection in both the map and the list.
                googleMap.setOnMapClickListener {
                    currentMarker?.let { marker ->
                        val poi : POI = marker.tag as POI
                        poiAdapter.removeSelection()
                        marker.setIcon(getPoiBmp(poi, false))
                        currentMarker = null
                    }
                }
                // Set border
                googleMap.setLatLngBoundsForCameraTarget(MapUtils.genBoundsFromEdges(district.edges))
                googleMap.setMinZoomPreference(11.99f)
                // On a location update, centres on the user when inside the district's polygon,
                // else on the district's own location; the trailing lambda centres on the
                // district's location without using a position.
                MapUtils.enableMyPosition(activity, googleMap, { map, location ->
                    // On Location Change
                    val myLatLng = LatLng(location.latitude, location.longitude)
                    // Passing false treats the polygon's edges as rhumb lines rather than
                    // great-circle segments.
                    val isMeInDistrict = PolyUtil.containsLocation(myLatLng, district.edges, false)
                    if (isMeInDistrict)
                        moveCameraTo(myLatLng, map)
                    else
                        moveCameraTo(district.location, map)
                }) {
                    moveCameraTo(district.location, googleMap)
                }
            }
        }

        /**
         * Centres the camera at zoom 13, above the 11.99 minimum set in initMap.
         */
        fun moveCameraTo(location: LatLng, googleMap: GoogleMap) {
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    location,
                    13f
                )
            )
        }

        private fun initPOIsRecyclerView(district: District) {
            // Rows start from a mutable copy of the district's points of interest; tapping a row
            // pushes that POI's detail screen over this fragment with a back-stack entry.
            poiAdapter = DistrictPOIRecyclerViewAdapter(R.layout.district_detail_poi_item, district.pois.toMutableList(), { poi ->
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)
                    addToBackStack(null)
                    add(R.id.coordinator_layout, POIDetailFragment.newInstance(poi))
                }.commit()
            }, favsViewModel)
            // Observed on the view lifecycle, so it stops with the view. The matching marker, if
            // the map has loaded, is redrawn keeping its selected state, then the list row is
            // updated.
            favsViewModel.addedPoi.observe(viewLifecycleOwner, Observer { poi ->
                markers?.firstOrNull { (it.tag as POI).id == poi.id }?.let { marker ->
                    marker.setIcon(getPoiBmp(poi, marker == currentMarker))
                }
                poiAdapter.onFavAdded(poi)
            })
            // Same as for added favourites: redraw the marker with its current selection, then
            // update the row.
            favsViewModel.removedPoi.observe(viewLifecycleOwner, Observer { poi ->
                markers?.firstOrNull { (it.tag as POI).id == poi.id }?.let { marker ->
                    marker.setIcon(getPoiBmp(poi, marker == currentMarker))
                }
                poiAdapter.onFavRemoved(poi)
            })
            requireView().findViewById<RecyclerView>(R.id.pois_recyclerview).adapter = poiAdapter
        }

        private fun initToolbar() {
            requireView().findViewById<ImageView>(R.id.toolbar_left_button).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_retourblanc, context?.theme))
            requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
                // Back pops the activity fragment manager's back stack.
                activity?.supportFragmentManager?.popBackStack()
            }
            requireView().findViewById<ImageView>(R.id.toolbar_right_button).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_partage, context?.theme))
            requireView().findViewById<ImageView>(R.id.toolbar_right_button).setOnClickListener {
                share()
            }
        }

        /**
         * Shares nothing until the district is known; otherwise sends the name, the count of
         * points of interest and the share texts, plus the header picture when one is available.
         */
        private fun share() {
            district?.let {
                val i = Intent()

                i.action = Intent.ACTION_SEND
                i.type = "*/*"

                val drawable = requireView().findViewById<ImageView>(R.id.image).drawable
                // Without a loaded bitmap (still loading, failed, or another kind of drawable) no
                // picture goes with the text.
                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                // Null when there is no bitmap or saving failed; the stream extra is then null and
                // only the text goes out.
                val pictureUri = bitmap?.let { saveImageToCache(it) }
                i.putExtra(Intent.EXTRA_STREAM, pictureUri)
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // The singular label is used for 0 or 1 points of interest and the plural above
                // that; e.g. 3 gives the name, ", 3 " and the pois label.
                val poisLabel = APTextManager.getString(if (it.pois.size > 1) "pois" else "poi")
                val shareBody =
                    it.name + ", " +  it.pois.size +  " " + poisLabel + " - " + APTextManager.getString("share_text") + "\n" + APTextManager.getString(
                        "app_link"
                    )
                i.putExtra(Intent.EXTRA_TEXT, shareBody)

                startActivity(Intent.createChooser(i, null))

                TagsUtils.registerEventShare(it.id)
            }
        }

        /**
         * Writes to one fixed cache file, so each share overwrites the previous picture, and
         * returns a content URI from the app's FileProvider authority. Any exception is printed
         * and gives null; without an activity no URI is made.
         */
        private fun saveImageToCache(bmp: Bitmap?): Uri? {
            var bmpUri: Uri? = null
            try {
                val file =
                    File(activity?.cacheDir, "image.png")
                val out = FileOutputStream(file)
                // PNG is lossless, so the quality argument has no effect.
                bmp?.compress(Bitmap.CompressFormat.PNG, 0, out)
                out.close()
                activity?.let {
                    bmpUri = FileProvider.getUriForFile(
                        it,
                        "com.brirolia.app.fileprovider", file
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bmpUri
        }

        private fun initChronology(district: District) {
            val chronology = district.chronology
            // A missing or empty chronology sets nothing up and leaves chronologyAdapter
            // uninitialised.
            if (chronology == null || chronology.isEmpty())
                return
            // The two lambdas let the adapter step the pager back or forward by one page.
            chronologyAdapter = DistrictChronologyCarouselPagerAdapter(context, chronology,
                { requireView().findViewById<ViewPager>(R.id.chronology_pager).currentItem = requireView().findViewById<ViewPager>(R.id.chronology_pager).currentItem - 1},
                { requireView().findViewById<ViewPager>(R.id.chronology_pager).currentItem = requireView().findViewById<ViewPager>(R.id.chronology_pager).currentItem + 1})
            requireView().findViewById<ViewPager>(R.id.chronology_pager).adapter = chronologyAdapter
            requireView().findViewById<ViewPager>(R.id.chronology_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    // Nothing to do here
                }

                override fun onPageSelected(position: Int) {
                    // The adapter is told of each page change; onPause makes the same call.
                    chronologyAdapter.onPageChanged()
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Nothing to do here
                }
            })
        }

        private fun initTexts(district: District) {
            requireView().findViewById<TextView>(R.id.name).text = district.name
        // An empty introduction hides the description view completely.
        if (district.introduction.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.description).text = district.introduction
            } else {
                requireView().findViewById<TextView>(R.id.description).visibility = GONE
            }
            requireView().findViewById<TextView>(R.id.text_resources).text = APTextManager.getString("district_bibliography")
        }

        private fun getPoiBmp(poi: POI, selected: Boolean): BitmapDescriptor {
            // The selected flag picks the selected or the unselected pair of drawables, and the
            // favourite status from the shared view model picks within that pair.
            return BitmapDescriptorFactory
                .fromResource(if (selected) if (favsViewModel.isPoiFav(poi.id)) selectedMarkerFavoriteDrawable else selectedMarkerDrawable else if (favsViewModel.isPoiFav(poi.id)) markerFavoriteDrawable else markerDrawable)
        }

        override fun onStart() {
            super.onStart()
            // Stops any playback already running when this screen starts.
            MediaPlayerSingleton.stopPlaying()
        }

        private fun startAudio() {
            requireView().findViewById<ImageView>(R.id.button_audio).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audiopause, context?.theme))
            TagsUtils.registerEventAudioPlay(district?.id ?: districtId)
        }

        private fun pauseAudio() {
            requireView().findViewById<ImageView>(R.id.button_audio).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audio, context?.theme))
            TagsUtils.registerEventAudioStop(district?.id ?: districtId)
        }

        override fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View) {
            // Acts only on changes for this fragment's root view, the view handed to startPlaying,
            // since other observers may share the player.
            if (view == requireView()) {
                if (isPlaying) {
                    startAudio()
                } else {
                    pauseAudio()
                }
            }
        }

        override fun onAudioIconReset(view: View) {
            // Resets the icon to play, but only for this fragment's own view.
            if (view == requireView()) {
                pauseAudio()
            }
        }

        override fun onResume() {
            // The map view is resumed before the fragment's own onResume runs.
            requireView().findViewById<ScrollableMapView>(R.id.mapview).onResume()
            super.onResume()
        }

        override fun onPause() {
            super.onPause()
            requireView().findViewById<ScrollableMapView>(R.id.mapview).onPause()
            // The adapter only exists once a district with a chronology has been shown
            if (::chronologyAdapter.isInitialized) {
                chronologyAdapter.onPageChanged()
            }
            // Playback keeps going while a dynamic view opens a full screen activity; otherwise
            // the icon resets and the player pauses.
            if (!DynamicViewUtils.isMovingToFullScreenActivity()) {
                pauseAudio()
                MediaPlayerSingleton.pausePlaying()
            }
        }

        override fun onDestroyView() {
            // Detaches the presenter, then releases the map view, stops playback and unregisters
            // from the player.
            presenter.unsubscribe()
            super.onDestroyView()
            requireView().findViewById<ScrollableMapView>(R.id.mapview).onDestroy()
            MediaPlayerSingleton.stopPlaying()
            // Unregisters the observer added in onViewCreated.
            MediaPlayerSingleton.removeObserver(this)
        }

        override fun onLowMemory() {
            super.onLowMemory()
            // Passes low-memory events on to the map view.
            requireView().findViewById<ScrollableMapView>(R.id.mapview).onLowMemory()
        }

        override fun getDistrictSuccess(district: District) {
            // Fills the UI, then stores the district so share and the audio events use its id.
            initUIFromDistrict(district)
            this.district = district
        }

        override fun getDistrictError(throwable: Throwable) {
            // Only logs; the screen stays without district content.
            Log.e(TAG, "getDistrictError: ", throwable)
        }

    }
