/*
 * Callbacks that report an audio player's playing state and an icon reset, each for a given view.
 */
package com.brirolia.app.presentation.utils

import android.view.View

interface AudioPlayerObserver
{
    fun onAudioPlayerStateChanged(isPlaying: Boolean, view: View)

    fun onAudioIconReset(view: View)
}
