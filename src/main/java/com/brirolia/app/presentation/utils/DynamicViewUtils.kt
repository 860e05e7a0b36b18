/*
 * Builds the content views of a detail screen from a list of DynamicMedia items and keeps a little
 * shared UI state. initDynamicViews walks the list in order and hands each item to a create*
 * builder, then appends the result to the given LinearLayout. Titles and HTML text become styled
 * TextViews, and image lists become a ViewPager carousel with per-page captions and credit
 * dialogs. Videos become a preview with a play button that opens a fullscreen player. Because this
 * is an object, its state is process-wide: playingView records which view's audio button shows
 * pause, and a flag marks that a fullscreen images activity is being opened.
 */
package com.brirolia.app.presentation.utils

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.data.model.DynamicMedia
import com.brirolia.app.data.model.ImageMedia
import com.brirolia.app.data.model.VideoMedia
import com.brirolia.app.presentation.features.discover.DistrictImagesCarouselPagerAdapter
import com.brirolia.app.presentation.features.images.ImagesFullscreenActivity
import com.brirolia.app.presentation.features.video.VideoFullscreenActivity

import me.relex.circleindicator.CircleIndicator

import java.util.Collections
import java.util.WeakHashMap

object DynamicViewUtils {
    /**
     * The view whose audio button currently shows the pause icon. startAudio sets it, pauseAudio
     * clears it, and setPlayingView can overwrite it directly.
     */
    private var playingView: View? = null
    // Weakly held, so the adapters of finished screens are released.
    private val imagesAdapters: MutableSet<DistrictImagesCarouselPagerAdapter> = Collections.newSetFromMap(WeakHashMap())
    /**
     * Set to true by the carousel's image-click handler just before the fullscreen images activity
     * starts. Nothing in this object clears it, so it stays true until
     * setMovingToFullScreenActivity(false) is called.
     */
    private var isMovingToFullScreenActivity = false

    /**
     * Switches the given view's button_audio to the pause icon and remembers that view as playing.
     * If the view has no such child, neither the icon nor playingView changes.
     */
    fun startAudio(view: View) {
        val button: ImageView? = view.findViewById(R.id.button_audio)
        if (button != null) {
            button.setImageDrawable(
                ResourcesCompat.getDrawable(
                    view.resources,
                    R.drawable.ui_audiopause,
                    view.context?.theme
                )
            )
            playingView = view
        }
    }

    /**
     * Resets the button of the remembered playingView, not of the argument, whose resources and
     * theme only load the icon. playingView is cleared even when nothing was playing.
     */
    fun pauseAudio(view: View) {
        val button: ImageView? = playingView?.findViewById(R.id.button_audio)
        if (button != null) {
            button.setImageDrawable(
                ResourcesCompat.getDrawable(
                    view.resources,
                    R.drawable.ui_audio,
                    view.context?.theme
                )
            )
        }
        playingView = null
    }

    fun initDynamicViews(
        context: Context,
        medias: List<DynamicMedia>,
        linearLayout: LinearLayout
    ) {
        // Views are appended in list order. Items with a null payload, and UNKNOWN items, add
        // nothing. Each added view gets a unique id from View.generateViewId().
        for (media in medias) {
            when (media.type) {
                DynamicMedia.Type.TITLE -> {
                    media.text?.let {
                        createTitleView(context, it)?.let {
                            it.id = View.generateViewId()
                            linearLayout.addView(it)
                        }
                    }
                }
                DynamicMedia.Type.TEXT -> {
                    media.text?.let {
                        createTextView(context, it)?.let {
                            it.id = View.generateViewId()
                            linearLayout.addView(it)
                        }
                    }
                }
                DynamicMedia.Type.IMAGE -> {
                    media.images?.let {
                        createImagesView(context, it)?.let {
                            it.id = View.generateViewId()
                            linearLayout.addView(it)
                        }
                    }
                }
                DynamicMedia.Type.VIDEO -> {
                    media.video?.let {
                        createVideoView(context, it)?.let {
                            it.id = View.generateViewId()
                            linearLayout.addView(it)
                        }
                    }
                }
                DynamicMedia.Type.UNKNOWN -> {
                }
            }

        }
    }

    fun createTitleView(context: Context, title: String): View {
        // The style is applied as a theme overlay through ContextThemeWrapper, with defStyleAttr
        // 0.
        val titleTV = TextView(ContextThemeWrapper(context, R.style.DetailDynamicTitle), null, 0)
        titleTV.text = title
        val params: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // Titles use normal_margin above them, while text and video blocks use large_margin.
        params.topMargin = titleTV.resources.getDimensionPixelSize(R.dimen.normal_margin)
        titleTV.layoutParams = params
        return titleTV
    }

    fun createTextView(context: Context, text: String): View {
        val textTV = TextView(ContextThemeWrapper(context, R.style.DetailDynamicText), null, 0)
        // On API 24 and later the text is parsed with FROM_HTML_MODE_LEGACY, which matches the
        // single-argument call used on older versions.
        textTV.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }

        val params: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        params.topMargin = context.resources.getDimensionPixelSize(R.dimen.large_margin)
        textTV.layoutParams = params
        return textTV
    }

    fun createImagesView(context: Context, images: List<ImageMedia>): View {
        // An empty list returns a plain empty View instead of null, so the caller still adds a
        // placeholder view.
        return if (images.isNotEmpty()) {
            // The layout is inflated with a null parent, so its root layout_* attributes are
            // dropped, and addView later gives it default LinearLayout params.
            val view = LayoutInflater.from(context).inflate(R.layout.detail_dynamic_carousel, null)
            val viewPager: ViewPager = view.findViewById(R.id.view_pager)
            val description: TextView = view.findViewById(R.id.description)
            // The caption starts on the first image. onPageSelected later replaces it using the
            // page position as an index into images.
            setImageCaption(context, description, images.first())
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    val description: TextView = view.findViewById(R.id.description)
                    setImageCaption(context, description, images.get(position))
                    onPageChanged()
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

            if (view is ViewGroup) {
                // Only takes effect if the root already has a LayoutTransition. It then animates
                // size changes, such as the caption growing or shrinking between pages.
                view.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
            }
            // Receives the tapped page position. It sends every image URL plus that position, and
            // sets the fullscreen flag before starting the activity.
            val onImageClick: (Int) -> Unit = {
                val intent = Intent(context, ImagesFullscreenActivity::class.java)
                intent.putStringArrayListExtra("pictures", ArrayList(images.map { it.url }))
                intent.putExtra("position", it)
                setMovingToFullScreenActivity(true)
                context.startActivity(intent)
            }

            // The adapter gets a mutable copy of the list, so changes to it do not affect images.
            val adapter = DistrictImagesCarouselPagerAdapter(
                context,
                images.toMutableList(),
                onImageClick,
                this
            )
            viewPager.adapter = adapter
            imagesAdapters.add(adapter)

            // Indicator dots are bound only when there are two or more images. With exactly one
            // image the indicator is hidden.
            if (images.size > 1) {
                val indicator: CircleIndicator = view.findViewById(R.id.indicator)
                indicator.setViewPager(viewPager)
            } else {
                val indicator: CircleIndicator = view.findViewById(R.id.indicator)
                indicator.visibility = View.GONE
            }

            view
        } else {
            View(context)
        }
    }

    /**
     * Shows the image's caption. When credentials exist, it appends two spaces and turns the final
     * space into a tappable credits icon. For example, caption "Port" becomes "Port  " with length
     * 6, so both spans cover index 5 to 6.
     */
    private fun setImageCaption(context: Context, txtView: TextView, imgMedia: ImageMedia) {
        // Without LinkMovementMethod, the ClickableSpan would receive no taps.
        txtView.movementMethod = LinkMovementMethod.getInstance()

        val ssb = SpannableStringBuilder(imgMedia.caption)
        if (imgMedia.credentials != null) {
            ssb.append("  ")
            val imageSpan = ImageSpan(context, R.drawable.icon_credits, ImageSpan.ALIGN_BASELINE)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Records the credit view through TagsUtils, then opens a dialog showing the
                    // full image, caption and credentials.
                    TagsUtils.registerViewCredit(imgMedia.id)
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.image_media_credentials_dialog, null)

                    // Creating Dialog
                    val dialog = AlertDialog.Builder(context)
                        .setView(view)
                        .create()
                    // A transparent window background lets the inflated layout's own shape show
                    // instead of the default dialog frame.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.show()

                    // Spinner shown as placeholder while the image loads
                    val circularProgressDrawable = CircularProgressDrawable(context)
                    circularProgressDrawable.strokeWidth = 5f
                    circularProgressDrawable.centerRadius = 30f
                    circularProgressDrawable.start()

                    // Loading Image
                    Glide.with(view).load(imgMedia.url).placeholder(circularProgressDrawable)
                        .into(view.findViewById(R.id.image))
                    view.findViewById<TextView>(R.id.caption).text = imgMedia.caption
                    view.findViewById<TextView>(R.id.credentials).text = imgMedia.credentials

                    // Close button
                    view.findViewById<ImageView>(R.id.button_close)
                        .setOnClickListener { dialog.dismiss() }
                }
            }
            // Both spans cover the same single character, so the icon itself is the click target.
            ssb.setSpan(
                imageSpan,
                ssb.length - 1,
                ssb.length,
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                clickableSpan,
                ssb.length - 1,
                ssb.length,
                SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        txtView.text = ssb
    }

    fun createVideoView(context: Context, video: VideoMedia): View? {
        // Both the URL and the preview must be non-empty. Otherwise null is returned and
        // initDynamicViews adds nothing.
        return if (video.url.isNotEmpty() && video.imagePreview.isNotEmpty()) {
            val container = FrameLayout(context)
            val imgPreview = ImageView(context)
            imgPreview.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            // adjustViewBounds lets the preview keep its aspect ratio when its bounds are
            // constrained.
            imgPreview.adjustViewBounds = true
            Glide.with(container).load(video.imagePreview).into(imgPreview)

            val button = ImageView(context)
            button.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ui_lecturevideo)
            )
            val params: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            // Centres the play icon over the preview inside the FrameLayout. The preview is added
            // first, so the button draws on top.
            params.gravity = Gravity.CENTER
            button.layoutParams = params
            button.setOnClickListener {
                playVideo(context, video.url)
            }

            container.addView(imgPreview)
            container.addView(button)
            val layoutParams: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.topMargin = container.resources.getDimensionPixelSize(R.dimen.large_margin)
            container.layoutParams = layoutParams
            container
        } else {
            null
        }
    }

    /**
     * The URL is passed under the "arg_url" extra, which VideoFullscreenActivity receives.
     */
    private fun playVideo(context: Context, url: String) {
        val intent = Intent(context, VideoFullscreenActivity::class.java)
        intent.putExtra("arg_url", url)
        context.startActivity(intent)
    }

    fun onPageChanged() {
    }

    fun getPlayingView(): View? {
        return playingView
    }

    fun setPlayingView(playingView: View?) {
        this.playingView = playingView
    }

    fun isMovingToFullScreenActivity(): Boolean {
        return isMovingToFullScreenActivity
    }

    fun setMovingToFullScreenActivity(movingToFullScreenActivity: Boolean) {
        isMovingToFullScreenActivity = movingToFullScreenActivity
    }

}
