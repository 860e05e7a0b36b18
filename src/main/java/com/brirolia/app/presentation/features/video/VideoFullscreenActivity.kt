/*
 * Plays a video from the intent URL in landscape with the system bars hidden, using an ExoPlayer
 * that is built only when a URL is present. The URL suffix picks an HLS or progressive source,
 * both reading over HTTP with a custom user agent. A listener shows the loader while buffering,
 * hides it when ready, and closes the activity when playback ends or goes idle. onPause records
 * whether playback was wanted and stops it, onResume restores that and hides the bars again, and
 * onDestroy releases the player.
 */
package com.brirolia.app.presentation.features.video

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.brirolia.app.R
import com.brirolia.app.presentation.utils.ViewUtils

/**
 * Full-screen activity that plays the video given by [ARG_URL] with the system UI hidden.
 */
class VideoFullscreenActivity : AppCompatActivity() {

    /**
     * Read from the ARG_URL extra; when the extra is absent it stays null, nothing plays and only
     * the layout is shown.
     */
    private var url: String? = null
    /**
     * Whether the system UI is currently shown.
     */
    private var mVisible: Boolean = true

    /**
     * Set only in onPause after the player check, so it stays false without a player, which keeps
     * onResume from touching the uninitialized player.
     */
    private var shouldResume = false

    /**
     * Assigned only inside the url branch of onCreate; without a url there is no player to pause or
     * release.
     */
    private lateinit var player: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.extras?.getString(ARG_URL)
        setContentView(R.layout.activity_video_fullscreen)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        mVisible = false
        url?.let { url ->
            hide()

            player = ExoPlayer.Builder(this).build()

            findViewById<PlayerView>(R.id.video_view).player = player
            val userAgent = Util.getUserAgent(this@VideoFullscreenActivity, "brirolia")
            val dataSourceFactory: DataSource.Factory
            dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent)
            // The match is exact and case-sensitive on the end of the whole string. For example,
            // "a/live.m3u8" goes to HLS, but "a/live.m3u8?t=1" is handled as progressive.
            val videoSource: MediaSource = if (url.endsWith(".m3u8"))
            {
                HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url))
            } else
            {
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(url))
            }



            player.setMediaSource(videoSource)
            player.prepare()
            // Playback starts by itself once prepare has buffered enough data.
            player.playWhenReady = true

            player.addListener(object : Player.Listener
            {
                override fun onPlaybackStateChanged(playbackState: Int)
                {
                    super.onPlaybackStateChanged(playbackState)
                    when (playbackState)
                    {
                        ExoPlayer.STATE_READY -> findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.hide(it) }
                        ExoPlayer.STATE_BUFFERING -> findViewById<ProgressBar>(R.id.loader)?.let { ViewUtils.show(it) }
                        // A playback error also leaves the player idle, so a failed load closes
                        // the screen just like the end of the video.
                        ExoPlayer.STATE_ENDED, ExoPlayer.STATE_IDLE -> finish()
                    }
                }
            })
        }

    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Without a URL the player was never assigned, and touching it would throw.
        if (!::player.isInitialized) return
        player.release()
    }

    override fun onPause()
    {
        super.onPause()
        if (!::player.isInitialized) return
        // Remembers the user's wish so a screen that was paused before leaving stays paused after
        // returning.
        shouldResume = player.playWhenReady
        player.playWhenReady = false
    }

    override fun onResume()
    {
        super.onResume()
        if (shouldResume) player.playWhenReady = true
        // Reapplies the immersive flags each time the activity returns to the foreground, even
        // when nothing is playing.
        hide()
    }

    private fun hide() {
        Log.d("VideoFullscreenActivity", "hide: ")
        // Hide UI first
        mVisible = false


        // The layout flags keep content drawn behind the bars. The sticky immersive flag lets a
        // swipe show the bars briefly and then hide them again without clearing these flags.
        val flags = (SYSTEM_UI_FLAG_LAYOUT_STABLE
                or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or SYSTEM_UI_FLAG_LOW_PROFILE
                or SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)


        findViewById<PlayerView>(R.id.video_view).systemUiVisibility = flags


    }

    /**
     * Sets only the layout flags, so the bars reappear while the content stays laid out full
     * screen.
     */
    @SuppressLint("InlinedApi")
    private fun show() {
        // Show the system bar
        val flags = (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

        findViewById<PlayerView>(R.id.video_view).systemUiVisibility = flags
        mVisible = true
    }

    companion object {
        private val AUTO_HIDE = true

        private val AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Intent extra key that onCreate reads the video URL from.
         */
        const val ARG_URL: String = "arg_url"
    }
}
