/*
 * Shows a fixed list of image URLs in a two-column grid and opens a fullscreen viewer when a cell
 * is tapped. onCreate fills pictures and gives that same list to GalleryAdapter, with this
 * activity as the GalleryView listener. The adapter calls back onClick with the tapped cell's
 * position, and onClick sends that position together with the whole list to
 * ImagesFullscreenActivity.
 */
package com.brirolia.app.presentation.features.images

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R

class GalleryActivity : AppCompatActivity(), GalleryView {

    /**
     * Starts empty for each activity instance and is filled in onCreate; the adapter reads this
     * list, and onClick sends the whole list as an extra.
     */
    val pictures: ArrayList<String> = ArrayList()

    /*-------------------------*/
    /** ***** Lifecycle ****** */
    /*-------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.images_gallery_activity)

        pictures.add("https://images.pexels.com/photos/1543793/pexels-photo-1543793.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/747795/pexels-photo-747795.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/416160/pexels-photo-416160.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/315582/pexels-photo-315582.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/137049/pexels-photo-137049.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/751050/pexels-photo-751050.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/66292/cat-eyes-view-face-66292.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/170356/pexels-photo-170356.jpeg?auto=compress")
        pictures.add("https://images.pexels.com/photos/162216/cat-portrait-eyes-animal-162216.jpeg?auto=compress")

        // The 2 sets the column count, so the nine URLs fill five rows and the last row holds one
        // image.
        findViewById<RecyclerView>(R.id.grid).layoutManager = GridLayoutManager(this, 2)
        // The activity is passed twice, once as the Context and once as the GalleryView that
        // receives taps.
        findViewById<RecyclerView>(R.id.grid).adapter = GalleryAdapter(this, pictures, this)
    }

    /*------------------------*/
    /** **** Listeners ******* */
    /*------------------------*/

    override fun onClick(position: Int) {
        // The position indexes into the pictures list sent with it; for example, tapping the third
        // cell sends 2.
        startActivity(Intent(this, ImagesFullscreenActivity::class.java).apply {
            putExtra("position", position)
            putExtra("pictures", pictures)
        })
    }
}
