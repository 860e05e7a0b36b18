package com.brirolia.app.presentation.utils

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.View
import com.brirolia.app.presentation.features.images.ImagesFullscreenActivity
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

object MediaPlayerSingleton {
    /**
     * A weak reference lets the singleton avoid keeping a detached view alive.
     */
    private var activeViewReference: WeakReference<View?>? = null
    var activeView: View?
        get() = activeViewReference?.get()
        set(value) {
            activeViewReference = WeakReference(value)
        }

    /**
     * Returning true from the error listener marks the error handled, so no completion callback
     * follows.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer().apply {
        setOnCompletionListener { }
        setOnErrorListener { _, _, _ -> true }
    }
    var currentAudioFile: String? = null

    /**
     * False from a new player's prepareAsync until its prepared listener ran.
     */
    private var isPrepared = false

    fun isPlaying(): Boolean =
        mediaPlayer?.isPlaying ?: false

    private fun resetIcon(view: View) {
        observers.forEach { it.onAudioIconReset(view) }
    }

    // Weakly held: a carousel adapter never removes itself, and goes with its screen.
    private val observers: MutableSet<AudioPlayerObserver> = Collections.newSetFromMap(WeakHashMap())

    fun addObserver(observer: AudioPlayerObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: AudioPlayerObserver) {
        observers.remove(observer)
    }

    private fun notifyObservers(isPlaying: Boolean, view: View) {
        observers.forEach { it.onAudioPlayerStateChanged(isPlaying, view) }
    }

    @Throws(IOException::class)
    fun startPlaying(
        audioFile: String, view: View, onPrepared: () -> Unit, onCompletion: () -> Unit,
    ) {
        if (activeView != null && activeView != view) {
            activeView?.let { resetIcon(it) }
        }

        // Calling again with the same file toggles between play and pause. Inside apply, isPlaying
        // reads this player's state after the call. While the player still prepares, the call does
        // nothing: the prepared listener starts the playback.
        if (currentAudioFile == audioFile) {
            mediaPlayer?.takeIf { isPrepared }?.apply {
                if (!isPlaying) {
                    start()
                    onPrepared()
                    notifyObservers(isPlaying, view)
                } else {
                    pause()
                    onCompletion()
                    notifyObservers(isPlaying, view)
                }
            }
        } else {
            // The old player is released before a new one is built. If setDataSource throws,
            // mediaPlayer stays null and currentAudioFile keeps its old value.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null

            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA).build()
                )
                setDataSource(audioFile)
                setOnPreparedListener {
                    isPrepared = true
                    start()
                    onPrepared()
                    notifyObservers(isPlaying, view)
                }
                setOnCompletionListener {
                    onCompletion()
                    notifyObservers(isPlaying, view)
                }
                // Preparation runs asynchronously, so start and onPrepared happen later in the
                // listener.
                isPrepared = false
                prepareAsync()
            }
            currentAudioFile = audioFile
        }

        activeView = view // Set the activeView to the current view
    }

    fun pausePlaying() {
        mediaPlayer?.pause()
        activeView?.let { notifyObservers(false, it) }
    }

    fun stopPlaying() {
        if (!ImagesFullscreenActivity.isActive()) { // keep playing while the fullscreen image viewer is open
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
            // Clearing the file forces the next startPlaying to build a new player.
            currentAudioFile = null
            activeView?.let { notifyObservers(false, it) }
        }
    }
}
