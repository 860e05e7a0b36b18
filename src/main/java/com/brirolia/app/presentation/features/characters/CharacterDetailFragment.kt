/*
 * Shows one character's details: name, function and period, media views, related points of
 * interest, a toolbar with back, favorite and share buttons, a header that collapses on scroll,
 * and audio playback. The character arrives in the arguments bundle from newInstance and is read
 * in onCreate, before any view code uses it. Favorite state lives in a view model scoped to the
 * activity. Playback goes through MediaPlayerSingleton, which this fragment observes from
 * onViewCreated until onDestroyView; each callback checks the view it receives, so the fragment
 * reacts only to playback it started itself.
 */
package com.brirolia.app.presentation.features.characters

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.milerix.manager.text.APTextManager
import com.brirolia.app.R
import com.brirolia.app.data.model.Character
import com.brirolia.app.data.view_model.FavoritesSharedViewModel
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.discover.district.DistrictPOIRecyclerViewAdapter
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.AudioPlayerObserver
import com.brirolia.app.presentation.utils.DynamicViewUtils
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils
import java.io.File
import java.io.FileOutputStream

class CharacterDetailFragment : BaseFragment(), AudioPlayerObserver {

    /**
     * Scoped to the activity, so favorite changes made here are seen by other fragments in the
     * same activity.
     */
    private val favsViewModel: FavoritesSharedViewModel by activityViewModels()

    /**
     * Set in onCreate and read by nearly every later method, so it must not be touched before
     * onCreate runs.
     */
    private lateinit var character: Character

    companion object {
        private const val ARG_CHARACTER = "arg_character"

        @JvmStatic
        fun newInstance(character: Character) =
            CharacterDetailFragment().apply {
                arguments = Bundle().apply {
                    // Passing the character through arguments lets it survive fragment recreation.
                    putParcelable(ARG_CHARACTER, character)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Expects the key written by newInstance; the !! throws if it is missing.
            character = it.getParcelable(ARG_CHARACTER)!!
        }

        TagsUtils.registerViewCharacterDetail(character.id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_character_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Name
        requireView().findViewById<TextView>(R.id.name).text = character.name

        // Function and period
        requireView().findViewById<TextView>(R.id.function).text = character.function + ", " + character.period

        // Media views need a context, so they are skipped while the fragment has none.
        context?.let { context ->

            // Images
            character.medias?.let { medias ->
                DynamicViewUtils.initDynamicViews(context, medias, requireView().findViewById(R.id.dynamic_views_layout))
            }

        }

        // PoIs list
        val pois = character.pois
        // For a null or empty list the title is hidden and the recycler gets no adapter.
        if (!pois.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.pois_title).text = APTextManager.getString("character_detail_pois_title")
            // The click lambda receives the tapped point of interest and replaces
            // coordinator_layout with its detail screen. It adds the transaction to the back
            // stack, so pressing back returns here.
            requireView().findViewById<RecyclerView>(R.id.pois_recyclerview).adapter = DistrictPOIRecyclerViewAdapter(R.layout.district_detail_poi_item, pois.toMutableList(), {

                activity?.supportFragmentManager?.apply {
                    beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.still, R.anim.still, R.anim.slide_out_right)
                        .replace(R.id.coordinator_layout, POIDetailFragment.newInstance(it))
                        .commit()
                }
            }, this.favsViewModel)
        } else {
            requireView().findViewById<TextView>(R.id.pois_title).visibility = View.GONE
        }

        this.initToolbar()

        this.initAudio(character)
        // Registered after the audio button is set up; the matching removal is in onDestroyView.
        MediaPlayerSingleton.addObserver(this)

        this.setToolbarScrollListener()
    }

    private fun initToolbar() {

        requireView().findViewById<ImageView>(R.id.toolbar_left_button).apply {
            this.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_retourblanc, this@CharacterDetailFragment.context?.theme))
            this.setOnClickListener {
                this@CharacterDetailFragment.parentFragmentManager.popBackStack()
            }
        }

        requireView().findViewById<ImageView>(R.id.toolbar_right_button).apply {
            // Shows the current favorite state before any tap.
            this@CharacterDetailFragment.updateFavIcon(this@CharacterDetailFragment.character)

            this.setOnClickListener {

                // Toggles the favorite by reading the state, then adding or removing, then
                // redrawing the icon from the view model.
                if(this@CharacterDetailFragment.favsViewModel.isCharFav(this@CharacterDetailFragment.character.id)) {
                    this@CharacterDetailFragment.favsViewModel.removeChar(this@CharacterDetailFragment.character)
                } else {
                    this@CharacterDetailFragment.favsViewModel.addChar(this@CharacterDetailFragment.character)
                }

                this@CharacterDetailFragment.updateFavIcon(this@CharacterDetailFragment.character)

            }
        }

        requireView().findViewById<ImageView>(R.id.toolbar_right_button_2).apply {

            this.visibility = View.VISIBLE

            this.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_partage, this@CharacterDetailFragment.context?.theme))

            this.setOnClickListener {

                val sharingIntent = Intent()
                sharingIntent.action = Intent.ACTION_SEND

                // Finds the image by position. The first dynamic view must be a ConstraintLayout
                // whose first child is a ViewPager whose first child is an ImageView holding a
                // BitmapDrawable. Any mismatch becomes null through the safe casts, and the share
                // is text only.
                val firstDynamicView = requireView().findViewById<LinearLayout>(R.id.dynamic_views_layout).getChildAt(0) as? ConstraintLayout?
                val viewpager = firstDynamicView?.getChildAt(0) as? ViewPager?
                val imageView = viewpager?.getChildAt(0) as? ImageView?

                val bitmap = (imageView?.drawable as? BitmapDrawable?)?.bitmap

                bitmap?.let {
                    sharingIntent.type = "*/*"
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, saveImageToCache(bitmap))
                    // Lets the app picked in the chooser read the FileProvider URI.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                sharingIntent.putExtra(Intent.EXTRA_TEXT, "${this@CharacterDetailFragment.character.name}, ${this@CharacterDetailFragment.character.function} - ${APTextManager.getString("share_text")}\n${APTextManager.getString("app_link")}")
                if (bitmap == null) sharingIntent.type = "text/plain"

                // A null title leaves the chooser with the system default title.
                startActivity(Intent.createChooser(sharingIntent, null))
            }
        }
    }

    // MARK: Utils

    private fun saveImageToCache(bmp: Bitmap?): Uri? {

        // Stays null if anything below throws, and that null is what gets put in EXTRA_STREAM.
        var bmpUri: Uri? = null
        try {
            // Uses a fixed name, so each share overwrites the previously cached image.
            val file = File(
                activity?.cacheDir,
                "image.jpg"
            )
            val out =
                FileOutputStream(file)
            // Quality 50 of 100. If bmp is null, an empty file is still created.
            bmp?.compress(
                Bitmap.CompressFormat.JPEG,
                50,
                out
            )
            out.close()
            // getUriForFile throws if no FileProvider matches this authority or the file lies
            // outside its paths. The catch below handles that.
            bmpUri =
                activity?.let { FileProvider.getUriForFile(it, "com.brirolia.app.fileprovider", file) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmpUri
    }

    // Favorites

    private fun updateFavIcon(character: Character) {
        // Shows the filled icon when the character is a favorite and the empty one otherwise.
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).setImageDrawable(ResourcesCompat.getDrawable(resources, if (this.favsViewModel.isCharFav(character.id)) R.drawable.ui_favorisblancplein else R.drawable.ui_favorisblancvide, context?.theme))
    }

    // MARK: Header collapse on scroll

    private fun setToolbarScrollListener() {

        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener (object: NestedScrollView.OnScrollChangeListener {

            // Full header height, captured once. The first scroll event only records it and does
            // not resize, so the measurement is taken while the header is still full size.
            var measuredHeight = 0

            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                if(measuredHeight == 0) {
                    measuredHeight = requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                } else {

                    // The header shrinks linearly over 400 px of scroll and the audio controls
                    // fade over 250 px. At scrollY 200, ratio is 0.5, so the header is at half
                    // height, and fadeRatio is 0.8, so alpha is 0.2.
                    val ratio = v.scrollY.toFloat() / 400

                    val fadeRatio = v.scrollY.toFloat() / 250

                    requireView().findViewById<ImageView>(R.id.button_audio).alpha = (1 - fadeRatio)
                    requireView().findViewById<ProgressBar>(R.id.loader_audio).alpha = (1 - fadeRatio)

                    requireView().findViewById<ConstraintLayout>(R.id.header_layout).apply {
                        // The params are reassigned rather than only mutated, so the view requests
                        // a new layout. At scrollY 500, ratio is 1.25, and the negative height is
                        // clamped to 0.
                        this.layoutParams = requireView().findViewById<ConstraintLayout>(R.id.header_layout).layoutParams.apply {
                            this.height = (measuredHeight * (1 - ratio)).toInt().coerceAtLeast(0)
                        }
                    }
                }
            }

        })
    }

    // MARK: Audio

    private fun initAudio(character: Character) {

        // The button appears only when audioFile is non-null. INVISIBLE keeps its space in the
        // layout.
        character.audioFile?.let {
            requireView().findViewById<ImageView>(R.id.button_audio).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.button_audio).setOnClickListener { _ ->
                onAudioClickListener(character)
            }
        } ?: run {
            requireView().findViewById<ImageView>(R.id.button_audio).visibility = View.INVISIBLE
        }
    }

    private fun onAudioClickListener(character: Character) {

        // The loader shows until playback starts. Both callbacks passed to startPlaying hide it.
        ViewUtils.show(requireView().findViewById(R.id.loader_audio))

        try {
            // The root view is passed as this fragment's identity; observer callbacks compare
            // against it.
            MediaPlayerSingleton.startPlaying(character.audioFile!!, requireView(), { ViewUtils.hide(requireView().findViewById(R.id.loader_audio)) }, { ViewUtils.hide(requireView().findViewById(R.id.loader_audio)) })
        } catch (e: Exception) {
            // Any failure hides the loader again and shows the error snackbar.
            ViewUtils.hide(requireView().findViewById(R.id.loader_audio))
            (context as HomeActivity?)?.showSnackbar(APTextManager.getString("error_occurred"))
        }
    }

    override fun onPause() {
        super.onPause()

        // Keeps audio running while leaving for the full-screen media activity of
        // DynamicViewUtils. Otherwise it resets the icon and pauses the player.
        if (!DynamicViewUtils.isMovingToFullScreenActivity()) {
            pauseAudio()
            MediaPlayerSingleton.pausePlaying()
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including on return from that full-screen activity, and stops
        // whatever the singleton is playing.
        MediaPlayerSingleton.stopPlaying()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops playback before unregistering, so no later callback reaches this fragment once its
        // view is gone.
        MediaPlayerSingleton.stopPlaying()
        MediaPlayerSingleton.removeObserver(this)
    }

    private fun startAudio() {

        // Swaps to the pause icon and records a play event for this character.
        requireView().findViewById<ImageView>(R.id.button_audio).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audiopause, context?.theme))
        TagsUtils.registerEventAudioPlay(character.id)
    }

    private fun pauseAudio() {

        // Restores the play icon and records a stop event for this character.
        requireView().findViewById<ImageView>(R.id.button_audio).setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ui_audio, context?.theme))

        TagsUtils.registerEventAudioStop(character.id)
    }

    override fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View) {

        // The singleton notifies every observer, so only events carrying this fragment's root view
        // are handled.
        if(view == requireView()) {
            if (isPlaying) {
                startAudio()
            } else {
                pauseAudio()
            }
        }
    }

    override fun onAudioIconReset(view: View) {

        // Uses the same view check and resets the button to the play icon.
        if(view == requireView()) {
            pauseAudio()
        }
    }
}
