/*
 * Shows one POI, passed in through newInstance, as a small card with its district and name, a
 * distance row and a tap area that opens POIDetailFragment. onCreate reads the POI back from the
 * arguments Bundle, and onViewCreated uses it to fill the views. The distance and the red pin
 * depend on which callback MapUtils.doIfInParis invokes. The fragment must be built through
 * newInstance, or poi is never set.
 */
package com.brirolia.app.presentation.features.home.map

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brirolia.app.R
import com.brirolia.app.data.model.POI
import com.brirolia.app.presentation.features.discover.poi.POIDetailFragment
import com.brirolia.app.presentation.utils.MapUtils

class MapPoiBottomSheetFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var poi: POI

    companion object {

        private const val ARG_POI = "arg_poi"

        @JvmStatic
        fun newInstance(poi: POI): MapPoiBottomSheetFragment {
            val f = MapPoiBottomSheetFragment()
            val args = Bundle()
            // Because POI is Parcelable, it survives fragment recreation inside the arguments
            // Bundle that the framework restores.
            args.putParcelable(ARG_POI, poi)
            f.arguments = args
            return f
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the Bundle holds no POI under ARG_POI. If arguments itself is null,
            // poi stays unset and onViewCreated fails on its first access.
            poi = it.getParcelable(ARG_POI)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map_poi_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // District
        requireView().findViewById<TextView>(R.id.district_name).text = poi.parentName
        // POI
        requireView().findViewById<TextView>(R.id.poi_name).text = poi.name
        // Distance available only if user is located in Paris
        MapUtils.doIfInParis(
            activity,
            { location: Location ->
                val distance = MapUtils.distanceBetween(location, poi.location)
                // Distance
                requireView().findViewById<TextView>(R.id.distance).text = MapUtils.formatDistance(distance)
                // The distance and the pin are switched together, here and in the other callback,
                // so after either callback runs they are both shown or both gone.
                requireView().findViewById<TextView>(R.id.distance).visibility = View.VISIBLE
                // Pin icon
                requireView().findViewById<ImageView>(R.id.icon_pinred).visibility = View.VISIBLE
            },
            {
                // The second callback uses GONE rather than INVISIBLE, so both views take no space
                // in the card.
                requireView().findViewById<TextView>(R.id.distance).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.icon_pinred).visibility = View.GONE
            })
        requireView().findViewById<View>(R.id.white_bg_and_touch_area).setOnClickListener {
            // The detail screen goes on the parent fragment's own manager, so it covers the map
            // container rather than this card. With no parent fragment, the safe calls skip the
            // transaction and the tap does nothing.
            parentFragment?.parentFragmentManager?.beginTransaction()?.apply {
                addToBackStack(null)
                // Placed before add so that it applies to that operation: slide_in_right on enter,
                // slide_out_right when popped, and no exit or pop-enter animation.
                setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                // add keeps the map underneath, and addToBackStack lets Back remove the detail
                // screen again.
                add(R.id.coordinator_layout, POIDetailFragment.newInstance(poi))
            }?.commit()
        }
    }

}
