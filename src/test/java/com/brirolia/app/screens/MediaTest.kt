/*
 * Drives the district, carousel and POI screens through Robolectric and checks what their audio,
 * share, full-screen image and video controls do. Each test starts the home screen, opens a
 * district from the map and taps views. Results are read from four places: the shared
 * MediaPlayerSingleton state, the image resource behind a button, the intents the app starts and
 * the requests the loopback server records. Audio tests first register the audio URL with
 * Robolectric's media player through playable; the error test leaves this out so the file cannot
 * be opened. Full-screen activities are launched from the captured intent and taken down with
 * pause, stop and destroy.
 */
package com.brirolia.app.screens

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.brirolia.app.R
import com.brirolia.app.presentation.features.images.GalleryActivity
import com.brirolia.app.presentation.features.images.ImagesFullscreenActivity
import com.brirolia.app.presentation.features.video.VideoFullscreenActivity
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.bumptech.glide.request.Request
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer

/** Audio guides, share, full-screen images, full-screen video. */
class MediaTest : ScreenTestBase() {

    /**
     * Computed from server.baseUrl at each read, not once when the test object is built.
     */
    private val audio get() = "${server.baseUrl}/media/audio_en.wav"

    /**
     * Only the direct children of the page's dynamic_views_layout, in order; views nested deeper
     * inside a media block are not in this list.
     */
    private fun medias() = screen.findViewById<LinearLayout>(R.id.dynamic_views_layout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    /** The carousel of the page's medias, turned to the image at [position]; returns the page shown. */
    private fun carouselAt(position: Int): View {
        // single() fails the test unless exactly one ViewPager is found across all media blocks,
        // so a page with no carousel, or with two, throws here.
        val pager = medias().flatMap { views(it, ViewPager::class.java) }.single()
        // false turns the pager without a smooth scroll, so one frame is enough for it to settle.
        pager.setCurrentItem(position, false)
        frames()
        // The shown page is the child whose left edge equals the pager's scrollX; for example,
        // with position 1 in a pager 1080 px wide, scrollX is 1080 and the child laid out at left
        // 1080 is returned.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
    }

    @Test
    fun districtAudioGuidePlaysAndPauses() {
        home = startHome()
        playable(audio)
        val button = openDistrict(1).findViewById<ImageView>(R.id.button_audio)
        tap(button)
        assertEquals(audio, MediaPlayerSingleton.currentAudioFile)
        assertTrue(MediaPlayerSingleton.isPlaying())
        // drawableOf compares the resource id the drawable was created from, so this checks the
        // pause icon is set, not how it looks.
        assertEquals(R.drawable.ui_audiopause, drawableOf(button))
        tap(button)
        assertFalse(MediaPlayerSingleton.isPlaying())
        assertEquals(R.drawable.ui_audio, drawableOf(button))
        // Tapped again while a new player prepares (a device fails an early start), it still plays
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // With EMULATE, calls made in a wrong state behave as on a real player instead of being
        // ignored or throwing; stopping here means the next click needs a new player.
        MediaPlayerSingleton.stopPlaying()
        // The first click goes through performClick directly and the second through tap right
        // after it, giving the overlap the comment above describes.
        button.performClick()
        tap(button)
        assertTrue(MediaPlayerSingleton.isPlaying())
    }

    @Test // a file the player can't open; leaving the page
    fun audioErrorIsShownAndLeavingThePageStopsTheAudio() {
        home = startHome()
        val page = openDistrict(1)
        // No playable() has run yet, so the shadow player cannot open the file and the page must
        // show the error text instead of playing.
        tap(page.findViewById(R.id.button_audio))
        assertFalse(MediaPlayerSingleton.isPlaying())
        assertTrue(shows(string("error_occurred")))
        playable(audio)
        tap(page.findViewById(R.id.button_audio))
        assertTrue(MediaPlayerSingleton.isPlaying())
        // Leaving through the toolbar back button must both stop playback and clear
        // currentAudioFile.
        tap(page.findViewById(R.id.toolbar_left_button))
        assertFalse(MediaPlayerSingleton.isPlaying())
        assertNull(MediaPlayerSingleton.currentAudioFile)
    }

    @Test // the audio of a carousel image and of a POI page
    fun carouselAndPoiAudioButtonsFollowThePlayer() {
        home = startHome()
        playable(audio)
        val page = openDistrict(1)
        // The carousel image at position 1 has its own audio button, looked up inside that page
        // only.
        val carouselAudio = carouselAt(1).findViewById<ImageView>(R.id.button_audio)
        tap(carouselAudio)
        assertTrue(MediaPlayerSingleton.isPlaying())
        assertEquals(R.drawable.ui_audiopause, drawableOf(carouselAudio))
        tap(carouselAudio)
        assertFalse(MediaPlayerSingleton.isPlaying())
        assertEquals(R.drawable.ui_audio, drawableOf(carouselAudio))
        // row scrolls the POI list until the name shows; tapping it opens the POI page, after
        // which find searches that page instead of the district.
        tap(row(page.findViewById(R.id.pois_recyclerview), "Bastille Square"))
        tap(find(R.id.button_audio))
        assertTrue(MediaPlayerSingleton.isPlaying())
        assertEquals(R.drawable.ui_audiopause, drawableOf(find(R.id.button_audio)))
        // The POI page's second audio button keeps the play icon while the main one plays.
        assertEquals(R.drawable.ui_audio, drawableOf(find(R.id.button_audio_more)))
    }

    @Test
    fun shareSendsTheTextsAndTheDistrictImage() {
        home = startHome()
        val page = openDistrict(1)
        // Waits for the district image to hold a bitmap, since the share carries an image only
        // when one is shown.
        idleUntil { page.findViewById<ImageView>(R.id.image).drawable is BitmapDrawable }
        tap(page.findViewById(R.id.toolbar_right_button))
        // Both shared texts end with the localized share text, a newline and the app link.
        val tail = " - ${string("share_text")}\n${string("app_link")}"
        val district = shared()
        assertEquals("The Marais, 3 places$tail", district.getStringExtra(Intent.EXTRA_TEXT))
        val image = district.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out as a content URI of the app's FileProvider authority; opening and
        // decoding it proves a readable bitmap stands behind it.
        assertEquals("com.brirolia.app.fileprovider", image.authority)
        assertNotNull(BitmapFactory.decodeStream(app.contentResolver.openInputStream(image)))
        tap(row(page.findViewById(R.id.pois_recyclerview), "Bastille Square"))
        // On a POI page the share button is toolbar_right_button_2, and the text is the POI name
        // followed by its district.
        tap(find(R.id.toolbar_right_button_2))
        assertEquals("Bastille Square, The Marais$tail", shared().getStringExtra(Intent.EXTRA_TEXT))
        tap(find(R.id.toolbar_left_button))
        page.findViewById<ImageView>(R.id.image).setImageDrawable(null) // as when the image failed to load
        // With no drawable the share still goes out, text only, with no EXTRA_STREAM.
        tap(page.findViewById(R.id.toolbar_right_button))
        shared().let {
            assertEquals("The Marais, 3 places$tail", it.getStringExtra(Intent.EXTRA_TEXT))
            assertNull(it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }

    @Test
    fun carouselImageOpensFullScreenAtItsPosition() {
        home = startHome()
        openDistrict(1)
        tap(carouselAt(1))
        // The tapped carousel starts the full-screen activity with every carousel picture URL, in
        // carousel order.
        val intent = nextStarted()!!
        assertEquals(listOf("district_1.png", "poi.png").map { "${server.baseUrl}/media/$it" }, intent.getStringArrayListExtra("pictures"))
        // Launching that activity from the same intent checks it opens on the tapped index, 1.
        val full = launch<ImagesFullscreenActivity>(intent)
        assertEquals(1, full.get().findViewById<ViewPager2>(R.id.view_pager).currentItem)
        full.pause().stop().destroy()
    }

    @Test // gallery
    fun galleryOpensTheTappedPictureFullScreen() = offFixedHosts {
        // Inside offFixedHosts, HTTP calls to outside hosts go through the loopback server as a
        // proxy while the gallery loads its pictures.
        val gallery = launch<GalleryActivity>(Intent(app, GalleryActivity::class.java)).get()
        val grid = gallery.findViewById<RecyclerView>(R.id.grid)
        frames()
        // Tapping adapter position 3 must pass 3 as the position extra, together with the same
        // picture list the gallery holds.
        tap(grid.findViewHolderForAdapterPosition(3)!!.itemView)
        val intent = nextStarted()!!
        assertEquals(ImagesFullscreenActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("position", -1))
        assertEquals(gallery.pictures, intent.getStringArrayListExtra("pictures"))
        // Waits until no Glide request tagged on the grid's images is still running, so no load is
        // in flight when the test ends.
        idleUntil { views(grid, ImageView::class.java).none { (it.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request).isRunning } }
    }

    @Test
    fun videoThumbnailPlaysTheVideoFullScreen() {
        home = startHome()
        openDistrict(1)
        // The video block is the only FrameLayout among the media; its child at index 1 is tapped.
        tap((medias().single { it is FrameLayout } as FrameLayout).getChildAt(1))
        val url = "${server.baseUrl}/media/video.mp4"
        val intent = nextStarted()!!
        assertEquals(url, intent.getStringExtra("arg_url"))
        // Cleared so the check below sees only the requests made after the player opened.
        server.requests.clear()
        val player = launch<VideoFullscreenActivity>(intent)
        val video = player.get()
        assertEquals(Uri.parse(url), video.findViewById<PlayerView>(R.id.video_view).player!!.currentMediaItem!!.localConfiguration!!.uri)
        // The activity must reach isFinishing on its own; idleUntil's result is asserted.
        assertTrue(idleUntil { video.isFinishing })
        assertTrue(server.requests.any { it.path == "/media/video.mp4" })
        player.pause().stop().destroy()
        // Launched with no arg_url extra; getting through its lifecycle without crashing is all
        // that is checked.
        launch<VideoFullscreenActivity>(Intent(app, VideoFullscreenActivity::class.java)).pause().stop().destroy()
    }
}
