package com.brirolia.app.presentation.features.images

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.brirolia.app.R
import com.brirolia.app.presentation.utils.DynamicViewUtils

/**
 * Shows the pictures given by [ARG_PICTURES] full screen, one page each, opened on the one at
 * [ARG_POSITION]. Back closes it.
 */
class ImagesFullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.images_fullscreen_activity)
        active = true

        val pictures = intent.getStringArrayListExtra(ARG_PICTURES).orEmpty()
        findViewById<ViewPager2>(R.id.view_pager).apply {
            adapter = PicturesAdapter(pictures)
            setCurrentItem(intent.getIntExtra(ARG_POSITION, 0), false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        active = false
        // The detail screen that opened this one is back, so its pauses apply again.
        DynamicViewUtils.setMovingToFullScreenActivity(false)
    }

    /**
     * One full-size ImageView per picture URL, loaded by Glide.
     */
    private class PicturesAdapter(private val pictures: List<String>) : RecyclerView.Adapter<PicturesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.BLACK)
            })

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Glide.with(holder.image).load(pictures[position]).into(holder.image)
        }

        override fun getItemCount(): Int = pictures.size

        class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }

    companion object {
        const val ARG_PICTURES = "pictures"
        const val ARG_POSITION = "position"

        /**
         * True from creation to destruction, so audio started on a detail screen keeps playing
         * while the pictures are shown.
         */
        private var active = false

        fun isActive(): Boolean = active
    }
}
