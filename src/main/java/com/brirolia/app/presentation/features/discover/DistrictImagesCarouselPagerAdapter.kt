/*
 * Builds ViewPager pages that show images loaded with Glide, each with an optional audio button
 * and, if a listener is given, a tap handler that receives the page position. The adapter is
 * registered with MediaPlayerSingleton at construction, and it forwards play/pause icon changes
 * for the active page to the supplied DynamicViewUtils. A page re-created while its image's audio
 * is playing starts in the playing state.
 */
package com.brirolia.app.presentation.features.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter

import com.milerix.manager.text.APTextManager
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.ImageMedia
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.AudioPlayerObserver
import com.brirolia.app.presentation.utils.DynamicViewUtils
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.ViewUtils

class DistrictImagesCarouselPagerAdapter(context: Context,
                                         private var mValues: List<ImageMedia>,
                                         private val listener: ((Int) -> Unit)? = null,
                                         private val utils: DynamicViewUtils): PagerAdapter(), AudioPlayerObserver {

    private val inflater = LayoutInflater.from(context)
    /**
     * Last image whose audio button was tapped; it is set before playback starts, so it is set
     * even if startPlaying then throws.
     */
    private var playingImage: ImageMedia? = null

    init {
        // Registered for the adapter's whole lifetime; this class never removes the observer.
        MediaPlayerSingleton.addObserver(this)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are identified by their root view, which instantiateItem returns.
        return view == `object`
    }

    override fun getCount(): Int {
        return mValues.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.detail_dynamic_carousel_item, container, false)

        val imageMedia = mValues[position]
        initAudio(imageMedia, view)

        // Restores the playing icon when a page whose audio is current and playing is created
        // again after scrolling away.
        if (MediaPlayerSingleton.currentAudioFile == imageMedia.audioFile
            && MediaPlayerSingleton.isPlaying()
        ) {
            utils.startAudio(view)
        }

        // Glide is bound to the page view, so the load is tied to that view's lifecycle.
        Glide
            .with(view)
            .load(imageMedia.url)
            .into(view.findViewById(R.id.carousel_image) as ImageView)

        container.addView(view)
        // Without a listener, pages are not clickable. The position is captured when the page is
        // created.
        listener?.let { l ->
            view.setOnClickListener { l(position) }
        }

        return view
    }

    private fun initAudio(image: ImageMedia, view: View) {
        // INVISIBLE keeps the button's space, so every page keeps the same layout.
        if (image.audioFile == null) {
            view.findViewById<ImageView>(R.id.button_audio).visibility = View.INVISIBLE
        } else {
            view.findViewById<ImageView>(R.id.button_audio).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.button_audio)
                .setOnClickListener { onAudioClickListener(image, view) }
        }
    }

    private fun onAudioClickListener(
        image: ImageMedia,
        view: View
    ) {
        ViewUtils.show(view.findViewById<ProgressBar>(R.id.loader_audio))
        try {
            this.playingImage = image
            // The button only gets a click listener when audioFile is non-null, which the !!
            // relies on. Both callbacks hide the loader shown above.
            MediaPlayerSingleton.startPlaying(
                image.audioFile!!,
                view,
                { ViewUtils.hide(view.findViewById<ProgressBar>(R.id.loader_audio)) },
                { ViewUtils.hide(view.findViewById<ProgressBar>(R.id.loader_audio)) })
        } catch (e: java.lang.Exception) {
            // Any failure hides the loader again and shows the error snackbar.
            ViewUtils.hide(view.findViewById<ProgressBar>(R.id.loader_audio))
            (view.context as HomeActivity?)?.showSnackbar(APTextManager.getString("error_occurred"))
        }
    }

    override fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View) {
        // Only the page the singleton reports as active is updated, using the singleton's
        // isPlaying() rather than the argument.
        val containerView = MediaPlayerSingleton.activeView
        if (view == containerView) {
            if (MediaPlayerSingleton.isPlaying()) {
                utils.startAudio(containerView)
            } else {
                utils.pauseAudio(containerView)
            }
        }
    }

    override fun onAudioIconReset(view: View) {
        // Non-active pages ignore the reset.
        if (view == MediaPlayerSingleton.activeView) {
            utils.pauseAudio(view)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast matches instantiateItem, which returns the view as the page object.
        container.removeView(`object` as View)
    }
}
