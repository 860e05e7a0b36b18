/*
 * Shows one point of interest, taken either as a whole POI from the arguments or, when only an id
 * was given, loaded through the presenter, whose getPOISuccess and getPOIError callbacks fill the
 * screen or leave it. Once the POI is known, initUIFromPoi wires the titles, district link,
 * favourite toggle, media views, suggestion card, map, route button and the two audio buttons.
 * Playback goes through MediaPlayerSingleton, which this fragment observes from onViewCreated to
 * onDestroyView; its state changes swap the icons of the main and "more" audio buttons. The
 * MapView's lifecycle is forwarded by hand from the fragment callbacks.
 */
package com.brirolia.app.presentation.features.discover.poi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import com.milerix.manager.text.APTextManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.PolyUtil
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.POI
import com.brirolia.app.data.view_model.DistrictsSharedViewModel
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.AudioPlayerObserver
import com.brirolia.app.presentation.utils.DynamicViewUtils
import com.brirolia.app.presentation.utils.MapUtils
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils
import com.brirolia.app.presentation.widget.ScrollableMapView
import kotlinx.android.synthetic.main.fragment_poi_detail.*

class POIDetailFragment : BaseFragment(), POIDetailView, AudioPlayerObserver {

    private lateinit var presenter: POIDetailPresenter
    // Null until the arguments supply it or getPOISuccess sets it; sharing, audio analytics and
    // the audio state callback read it and do nothing while it is null.
    private var poi: POI? = null

    // Scoped to the activity, so favourites changed here are the same state other fragments of
    // that activity read.
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()
    // Read only once, in initUIFromPoi; if it has no value at that moment, the district name gets
    // no click listener.
    private val districtsSharedViewModel: DistrictsSharedViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the arguments are read because getPOI may be called on it right below.
        presenter = POIDetailPresenter(this, MainApplication.poiRepository)
        arguments?.let {
            poi = it.getParcelable(ARG_POI)
            // An id of 0 counts as missing, since getInt returns 0 for an absent key; with neither
            // key, no request starts and the loader shown in onViewCreated stays visible.
            if (poi == null) {
                val id = it.getInt(ARG_ID)
                if (id != 0) {
                    presenter.getPOI(id)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_poi_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added with each view and removed again in onDestroyView.
        MediaPlayerSingleton.addObserver(this)
        TagsUtils.registerViewPoi()
        initToolbar()
        setToolbarScrollListener()
        initClicks()
        // A POI that is already known is drawn at once; otherwise the loader shows until the
        // presenter answers.
        poi?.let {
            initUIFromPoi(it)
        } ?: run {
            loader.visibility = View.VISIBLE
        }
        mapview.onCreate(savedInstanceState)
    }

    private fun setToolbarScrollListener() {
        scroll_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {

            // Cached on the first scroll event, which only records the header height and changes
            // nothing else.
            var measuredHeight: Int = 0

            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int,
            ) {
                if (measuredHeight == 0) {
                    measuredHeight = header_layout.measuredHeight
                } else {
                    // Example: offset 125 gives alpha 1 - 125/250 = 0.5, and offset 250 gives 0.
                    // The header shrinks over 400 px, so a 600 px header at offset 200 becomes 600
                    // * (1 - 0.5) = 300, and past 400 the negative result is clamped to 0.
                    val offset = v.scrollY
                    val offsetMax = 250
                    val alpha = 1 - offset / offsetMax.toFloat()
                    button_audio.alpha = alpha
                    loader_audio.alpha = alpha

                    val collapseOffset = offsetMax + 150
                    val height = (measuredHeight * (1 - offset / collapseOffset.toFloat())).toInt()
                    val layoutParams = header_layout.layoutParams
                    layoutParams.height = height.coerceAtLeast(0)
                    // The params are assigned back so the height change leads to a new layout.
                    header_layout.layoutParams = layoutParams
                }
            }
        })
    }

    private fun initUIFromPoi(poi: POI) {
        initTitles(poi)
        // Scans each district's POIs for a matching id, and the first district that matches wins.
        districtsSharedViewModel.districts.value?.let { districts ->
            districts.firstOrNull { it.pois.any { poi_ -> poi_.id == poi.id } }?.let { district ->
                district_name.setOnClickListener {
                    // Adds on top instead of replacing, with a back-stack entry, so going back
                    // returns to this POI.
                    parentFragmentManager.beginTransaction().apply {
                        addToBackStack(null)
                        setCustomAnimations(
                            R.anim.slide_in_right,
                            0,
                            0,
                            R.anim.slide_out_right,
                        )
                        add(R.id.coordinator_layout, DistrictDetailFragment.newInstance(district))
                    }.commit()
                }
            }
        }
        updateFavIcon(poi)
        // The icon is refreshed after the toggle because updateFavIcon reads the new state from
        // the view model.
        toolbar_right_button.setOnClickListener {
            favsViewModel.run {
                if (isPoiFav(poi.id)) removePoi(poi) else addPoi(poi)
            }
            updateFavIcon(poi)
        }
        // Set true only when a context exists and both medias and more are non-null; the "more"
        // audio button is wired only in that case, and otherwise the "more" title is hidden.
        var hasMore = false
        context?.let { context ->
            poi.medias?.let {
                DynamicViewUtils.initDynamicViews(context, it, dynamic_views_layout)
                poi.more?.let { more ->
                    DynamicViewUtils.initDynamicViews(context, more, dynamic_views_layout_more)
                    initAudio(poi, button_audio_more, loader_audio_more, POI::moreAudioFile)
                    hasMore = true
                }
            }
        }
        if (!hasMore) {
            more_title.visibility = View.GONE
        }
        initSuggestion(poi)
        initMapView(poi)
        initRoute(poi)
        // The layout tweak runs at once when there is no main audio URL, and after each click when
        // there is one.
        initAudio(poi, button_audio, loader_audio, POI::audioFile) {
            (button_audio.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = 0
                button_audio.layoutParams = this
            }
            (top_oblique.layoutParams as ConstraintLayout.LayoutParams).apply {
                matchConstraintPercentHeight = 0.7f
                top_oblique.layoutParams = this
            }
        }
    }

    private fun updateFavIcon(poi: POI) {
        toolbar_right_button.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                if (favsViewModel.isPoiFav(poi.id)) R.drawable.ui_favorisblancplein else R.drawable.ui_favorisblancvide,
                context?.theme,
            )
        )
    }

    // getUrl is a POI extension such as POI::audioFile. A null URL makes the button INVISIBLE,
    // which keeps its space, and runs updateUI straight away.
    private fun initAudio(poi: POI, button: ImageView, loader: ProgressBar, getUrl: POI.() -> String?, updateUI: () -> Unit = {}) {
        getUrl(poi)?.let { url ->
            button.visibility = View.VISIBLE
            button.setOnClickListener {
                onAudioClickListener(button, loader, url, updateUI)
            }
        } ?: run {
            button.visibility = View.INVISIBLE
            updateUI()
        }
    }

    override fun onStart() {
        super.onStart()
        // Any playback still running when the screen starts again is stopped.
        MediaPlayerSingleton.stopPlaying()
    }

    private fun onAudioClickListener(button: View, loader: ProgressBar, url: String, updateUI: () -> Unit = {}) {
        try {
            ViewUtils.show(loader)
            // The loader is hidden again by whichever of the two callbacks the player calls.
            MediaPlayerSingleton.startPlaying(url, button, { ViewUtils.hide(loader) }) { ViewUtils.hide(loader) }
        } catch (e: Exception) {
            // Any failure hides the loader again and shows the error snackbar.
            ViewUtils.hide(loader)
            (context as HomeActivity?)?.showSnackbar(APTextManager.getString("error_occurred"))
        }
        // Runs whether starting playback succeeded or threw.
        updateUI()
    }

    override fun onAudioIconReset(view: View) { }

    // The active button gets the pause icon and the other the play icon, so at most one shows
    // pause.
    private fun startAudio(activeAudio: ImageView, inactiveAudio: ImageView) {
        activeAudio.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audiopause, context?.theme))
        inactiveAudio.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audio, context?.theme))
        poi?.let { TagsUtils.registerEventAudioPlay(it.id) }
    }

    private fun pauseAudio(button: ImageView) {
        button.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audio, context?.theme))
        poi?.let { TagsUtils.registerEventAudioStop(it.id) }
    }

    // The button is chosen by comparing the player's current file with the main audio URL; any
    // other file is taken to be the "more" audio.
    override fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View) {
        if (isPlaying) {
            if (MediaPlayerSingleton.currentAudioFile == poi?.audioFile) {
                startAudio(activeAudio = button_audio, inactiveAudio = button_audio_more)
            } else {
                startAudio(activeAudio = button_audio_more, inactiveAudio = button_audio)
            }
        } else {
            if (MediaPlayerSingleton.currentAudioFile == poi?.audioFile) {
                pauseAudio(button_audio)
            } else {
                pauseAudio(button_audio_more)
            }
        }
    }

    private fun initRoute(poi: POI) {
        button_route.setOnClickListener {
            // Builds a navigation URI from the POI's latitude and longitude and hands it to
            // whatever app handles it.
            val gmmIntentUri = Uri.parse("google.navigation:q=${poi.location.latitude},${poi.location.longitude}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            TagsUtils.registerEventLaunchGps(poi.id)
            startActivity(mapIntent)
        }
    }

    private fun initMapView(poi: POI) {
        // The map is set up only while an activity is attached; otherwise the callback returns
        // without touching it.
        mapview.getMapAsync { googleMap ->
            val context = activity ?: return@getMapAsync
            MapUtils.initMap(context, googleMap)
            googleMap.addMarker(MarkerOptions()
                .position(poi.location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmediummulti_png)))
            // The camera target is held inside the bounds of the parent area's edges, with a
            // minimum zoom of 11.99.
            val bounds = MapUtils.genBoundsFromEdges(poi.parentEdges)
            googleMap.setMinZoomPreference(11.99f)
            googleMap.setLatLngBoundsForCameraTarget(bounds)
            // The first callback gets a location: inside the parent polygon, whose edges are
            // tested as rhumb lines (geodesic false), the camera zooms to the user at 15.99,
            // otherwise to the POI. The second callback falls back to the POI.
            MapUtils.enableMyPosition(
                context,
                googleMap = googleMap,
                { map, location ->
                    val latLng = LatLng(location.latitude, location.longitude)
                    if (PolyUtil.containsLocation(latLng, poi.parentEdges, false)) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.99f))
                    } else {
                        moveCameraToPOI(poi, map)
                    }
                },
                { moveCameraToPOI(poi, it) }
            )
        }
    }

    internal fun moveCameraToPOI(poi: POI, googleMap: GoogleMap) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poi.location, 11.49f))
    }

    private fun initSuggestion(poi: POI) {
        val suggest = poi.suggest
        if (suggest != null) {
            suggestion_title.text = APTextManager.getString("poi_suggest_title")
            suggestion_name.text = suggest.name
            // The first callback gets a location and shows the formatted distance to the
            // suggestion; the second hides the distance and its icon.
            MapUtils.doIfInParis(
                activity,
                { last ->
                    val distanceBetween = MapUtils.distanceBetween(last, suggest.location)
                    distance.text = MapUtils.formatDistance(distanceBetween)
                    suggestionShowLocation()
                },
                { suggestionDontShowLocation() },
            )
            suggest_card.setOnClickListener {
                parentFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.still,
                        R.anim.still,
                        R.anim.slide_out_right,
                    )
                    addToBackStack(null)
                    // Opens the suggestion by id only, so the new fragment loads it through its
                    // presenter.
                    add(R.id.coordinator_layout, newInstance(suggest.id))
                }.commit()
            }
        } else {
            // Without a suggestion the whole card is removed from the layout.
            suggest_card.visibility = View.GONE
        }
    }

    internal fun suggestionShowLocation() {
        distance.visibility = View.VISIBLE
        icon_location.visibility = View.VISIBLE
    }

    private fun suggestionDontShowLocation() {
        distance.visibility = View.GONE
        icon_location.visibility = View.GONE
    }

    private fun initTitles(poi: POI) {
        name.text = poi.name
        district_name.text = poi.parentName
        button_route.text = APTextManager.getString("itinerary")
        more_title.text = APTextManager.getString("poi_more_title")
    }

    // The heart starts empty; updateFavIcon sets the real state once the POI is known.
    private fun initToolbar() {
        toolbar_left_button.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_retourblanc, context?.theme))
        toolbar_right_button.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_favorisblancvide, context?.theme))
        toolbar_right_button_2.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_partage, context?.theme))
        toolbar_right_button_2.visibility = View.VISIBLE
    }

    private fun initClicks() {
        toolbar_left_button.setOnClickListener {
            // Back pops the activity's fragment manager, while the transactions here are added to
            // parentFragmentManager.
            activity?.supportFragmentManager?.popBackStack()
        }
        toolbar_right_button_2.setOnClickListener {
            poi?.let { poi ->
                val i = Intent()
                i.action = Intent.ACTION_SEND
                // Shared text is name, parent name, then the share text and app link on a new
                // line.
                i.putExtra(Intent.EXTRA_TEXT, "${poi.name}, ${poi.parentName} - " +
                    "${APTextManager.getString("share_text")}\n${APTextManager.getString("app_link")}")
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, null))
                TagsUtils.registerEventShare(poi.id)
            }
        }
    }

    // May run before the view exists or after it is gone; the safe call on loader handles a
    // missing view.
    override fun getPOISuccess(poi: POI) {
        loader?.visibility = View.GONE
        this.poi = poi
        // Without a view the POI waits in the field, and onViewCreated shows it.
        if (view != null) initUIFromPoi(poi)
    }

    // On failure the user sees a snackbar and the screen is popped.
    override fun getPOIError(throwable: Throwable) {
        loader?.visibility = View.GONE
        (activity as? HomeActivity)?.showSnackbar(APTextManager.getString("error_occurred"))
        activity?.supportFragmentManager?.popBackStack()
    }

    /* Necessary mapView lifecycle methods */
    override fun onResume() {
        // The map resumes before super.onResume, and in onPause it pauses after super.onPause.
        mapview.onResume()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapview.onPause()
        // Playback is left running when a full-screen media activity is opening, so the audio
        // carries on there.
        if (!DynamicViewUtils.isMovingToFullScreenActivity()) {
            pauseAudio(button_audio)
            pauseAudio(button_audio_more)
            MediaPlayerSingleton.pausePlaying()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Map, playback and the observer are all released with the view, so no callback reaches
        // views that are gone.
        mapview.onDestroy()
        MediaPlayerSingleton.stopPlaying()
        // The observer added in onViewCreated is removed here, together with stopping playback.
        MediaPlayerSingleton.removeObserver(this)
    }

    // The request started in onCreate goes on while the view is away on the back stack.
    override fun onDestroy() {
        presenter.unsubscribe()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwarded so the map can release memory.
        mapview.onLowMemory()
    }

    companion object {

        /**
         * Each factory sets exactly one of these two keys, which onCreate reads back.
         */
        private const val ARG_POI = "arg_poi"
        private const val ARG_ID = "arg_id"

        @JvmStatic
        fun newInstance(poi: POI) = POIDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_POI, poi)
            }
        }

        @JvmStatic
        fun newInstance(id: Int) = POIDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_ID, id)
            }
        }
    }
}
