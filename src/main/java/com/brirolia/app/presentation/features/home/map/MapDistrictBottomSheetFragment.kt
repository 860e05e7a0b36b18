/*
 * Shows a summary panel for one District: its name, a singular or plural POI count, and, when
 * MapUtils supplies a location, the distance to it. newInstance stores the District as a
 * Parcelable argument, onCreate reads it back, and onViewCreated fills the inflated layout from
 * it. Tapping the touch area opens DistrictDetailFragment on the back stack of the parent
 * fragment's own manager.
 */
package com.brirolia.app.presentation.features.home.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.milerix.manager.text.APTextManager
import com.brirolia.app.R
import com.brirolia.app.data.model.District
import com.brirolia.app.presentation.features.discover.district.DistrictDetailFragment
import com.brirolia.app.presentation.utils.MapUtils

class MapDistrictBottomSheetFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments, so the fragment must be built through newInstance;
     * otherwise the first read in onViewCreated throws.
     */
    private lateinit var district: District

    companion object {
        private const val ARG_DISTRICT = "arg_district"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment MapDistrictBottomSheetFragment.
         */
        @JvmStatic
        fun newInstance(district: District) =
            MapDistrictBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DISTRICT, district)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the arguments exist but hold no District under this key.
            district = it.getParcelable(ARG_DISTRICT)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map_district_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.name).text = district.name
        val poiCount = district.pois.size
        // The count picks the text key: 0 or 1 uses "poi" and 2 or more uses "pois", shown after
        // the number and a space, as in "3 " plus the "pois" string.
        requireView().findViewById<TextView>(R.id.poi_count).text = "$poiCount " + APTextManager.getString(if (poiCount <= 1) "poi" else "pois")

        // The first callback receives a location, measures to the district's location and shows
        // the distance with its pin; the second hides both with GONE so they take no layout space.
        MapUtils.doIfInParis(activity,
            { myLocation ->
                val distance = MapUtils.distanceBetween(myLocation, district.location)
                requireView().findViewById<TextView>(R.id.distance).text = MapUtils.formatDistance(distance)
                requireView().findViewById<TextView>(R.id.distance).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.icon_pinsmallred).visibility = View.VISIBLE
            },
            {
                requireView().findViewById<TextView>(R.id.distance).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.icon_pinsmallred).visibility = View.GONE
            }
        )

        requireView().findViewById<View>(R.id.touch_area).setOnClickListener {
            // The transaction goes to the manager that holds this sheet's parent fragment, not
            // this sheet's own manager; with no parent fragment the click does nothing.
            parentFragment?.parentFragmentManager?.beginTransaction()?.run {
                addToBackStack(null)
                // Set before replace so the slide animations apply to that operation and to its
                // reversal on back.
                setCustomAnimations(
                    R.anim.slide_in_right, 0, 0,
                    R.anim.slide_out_right
                )
                replace(R.id.coordinator_layout, DistrictDetailFragment.newInstance(district))
                commit()
            }
        }
    }
}
