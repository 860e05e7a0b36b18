/*
 * Builds the ViewPager pages for a list of chronology events, each showing year, date and text, an
 * optional audio button, and previous/next arrows that call the supplied listeners. Once
 * constructed, the adapter is registered with MediaPlayerSingleton and reacts to its callbacks by
 * switching a page's audio icon between play and pause. startAudio shows the pause icon and
 * records that page in playingView. pauseAudio restores the play icon on the recorded page and
 * clears it. A page created while its event's audio is already playing starts with the pause icon.
 */
package com.brirolia.app.presentation.features.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter

import com.milerix.manager.text.APTextManager
import com.brirolia.app.R
import com.brirolia.app.data.model.Chronology.ChronologyEvent
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.AudioPlayerObserver
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.ViewUtils

/**
 * previousPageListener and nextPageListener only handle arrow taps; the adapter itself never
 * changes the pager's current item.
 */
class DistrictChronologyCarouselPagerAdapter(context: Context?,
                                             private var mValues: List<ChronologyEvent>,
                                             private val previousPageListener: () -> Unit,
                                             private val nextPageListener: () -> Unit) : PagerAdapter(), OnPageChange, AudioPlayerObserver {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Page currently showing the pause icon, or null; only startAudio sets it and only pauseAudio
     * clears it.
     */
    private var playingView: View? = null

    init {
        // Registering in init means every constructed adapter gets player callbacks from then on;
        // nothing in this class removes it.
        MediaPlayerSingleton.addObserver(this)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page is keyed by its own root view, because instantiateItem returns that view as
        // the page object.
        return view == `object`
    }

    override fun getCount(): Int {
        return mValues.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.district_chronology_carousel_item, container, false)

        val item = mValues[position]
        view.findViewById<TextView>(R.id.year).text = item.year
        view.findViewById<TextView>(R.id.full_date).text = item.displayDate
        view.findViewById<TextView>(R.id.date_description).text = item.text

        // Button visibility and click handling are set before the playback check, so a playing
        // page still has a working pause control.
        initAudio(item, view)

        // When a page scrolled out and is re-created, this restores the pause icon if this event's
        // file is the current one and still playing.
        if (MediaPlayerSingleton.currentAudioFile == item.audioFile
            && MediaPlayerSingleton.isPlaying()
        ) {
            startAudio(view)
        }

        // The first page hides the previous arrow. With a single event, position 0 is also size -
        // 1, so both arrows are hidden.
        when (position) {
            0 -> view.findViewById<ImageView>(R.id.previous).visibility = View.GONE
            else -> {
                view.findViewById<ImageView>(R.id.previous).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.previous).setOnClickListener { previousPageListener() }
            }
        }
        when (position) {
            mValues.size - 1 -> view.findViewById<ImageView>(R.id.next).visibility = View.GONE
            else -> {
                view.findViewById<ImageView>(R.id.next).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.next).setOnClickListener { nextPageListener() }
            }
        }

        // The view must be attached to the container before it is returned, as the PagerAdapter
        // contract expects.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem always returns the inflated view.
        container.removeView(`object` as View)
    }

    /** AUDIO  */

    private fun initAudio(chronology: ChronologyEvent, view: View) {
        // INVISIBLE rather than GONE keeps the button's space, so pages with and without audio
        // share one layout.
        if (chronology.audioFile == null) {
            view.findViewById<ImageView>(R.id.button_audio).visibility = View.INVISIBLE
        } else {
            view.findViewById<ImageView>(R.id.button_audio).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.button_audio)
                .setOnClickListener { onAudioClickListener(chronology, view) }
        }
    }

    private fun onAudioClickListener(
        chronology: ChronologyEvent,
        view: View
    ) {
        // The loader is shown before playback is requested, and both callbacks passed to
        // startPlaying hide it again.
        ViewUtils.show(view.findViewById<ProgressBar>(R.id.loader_audio))
        try {
            // The click listener is only attached when audioFile is non-null, which the !! relies
            // on.
            MediaPlayerSingleton.startPlaying(
                chronology.audioFile!!,
                view,
                { ViewUtils.hide(view.findViewById<ProgressBar>(R.id.loader_audio)) }) {
                ViewUtils.hide(
                    view.findViewById<ProgressBar>(R.id.loader_audio)
                )
            }
        } catch (e: Exception) {
            // Any failure hides the loader again and shows the error snackbar.
            ViewUtils.hide(view.findViewById<ProgressBar>(R.id.loader_audio))
            (view.context as HomeActivity?)?.showSnackbar(APTextManager.getString("error_occurred"))
        }
    }

    override fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View) {
        // Only the page the singleton reports as active reacts. The state is read from
        // MediaPlayerSingleton.isPlaying() rather than the isPlaying argument.
        val containerView = MediaPlayerSingleton.activeView
        if (view == containerView) {
            if (MediaPlayerSingleton.isPlaying()) {
                startAudio(containerView)
            } else {
                pauseAudio(containerView)
            }
        }
    }

    override fun onAudioIconReset(view: View) {
        // A reset only affects the active page; other pages keep their current icon.
        if (view == MediaPlayerSingleton.activeView) {
            pauseAudio(view)
        }
    }

    /**
     * Page changes need no work in this adapter.
     */
    override fun onPageChanged() {}

    private fun startAudio(view: View) {
        val image = view.findViewById<ImageView>(R.id.button_audio)
        // Safe call: a view without a button_audio child is left unchanged, but is still recorded
        // as playingView.
        image?.setImageDrawable(
            ResourcesCompat.getDrawable(
                view.resources,
                R.drawable.ui_audiopause,
                view.context?.theme
            )
        )
        playingView = view
    }

    private fun pauseAudio(view: View) {
        // The icon is taken from playingView, not from the passed view, which only supplies
        // resources and theme. If nothing is recorded, no icon changes.
        val image = playingView?.findViewById<ImageView>(R.id.button_audio)
        image?.setImageDrawable(
            ResourcesCompat.getDrawable(
                view.resources,
                R.drawable.ui_audio,
                view.context?.theme
            )
        )
        playingView = null
    }
}
