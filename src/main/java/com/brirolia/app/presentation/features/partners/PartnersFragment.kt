/*
 * Shows the partner list screen. The presenter is built in onCreate; once the view exists, the
 * fragment logs a tag event, wires the toolbar and collapsing header, sets an empty adapter and
 * asks the presenter for partners. The presenter answers through the PartnersView callbacks, which
 * fill that adapter or show a snackbar, and its subscriptions are cleared in onDestroyView.
 */
package com.brirolia.app.presentation.features.partners

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Partner
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.utils.TagsUtils

class PartnersFragment : BaseFragment(), PartnersView {

    private lateinit var presenter: PartnersPresenter

    /**
     * Built here rather than per view, so one presenter outlives view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter =
            PartnersPresenter(this, MainApplication.partnersRepository)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
            inflater.inflate(R.layout.fragment_partners, container, false)

    override fun onDestroyView() {
        // Cleared first so no late answer calls requireView() on a destroyed view.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TagsUtils.registerViewPartners()

        initToolbar()
        setToolbarScrollListener()

        view.findViewById<TextView>(R.id.title).text = APTextManager.getString("partners_title")

        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        // getPartnersSuccess finds this adapter by id and casts it, so it must stay a
        // PartnersRecyclerViewAdapter.
        recyclerView.adapter = PartnersRecyclerViewAdapter()

        presenter.getPartners()
    }

    override fun getPartnersSuccess(partners: List<Partner>) {
        val adapter = requireView().findViewById<RecyclerView>(R.id.list).adapter as PartnersRecyclerViewAdapter
        adapter.setItems(partners)
        Log.d("PartnersFragment", "getPartnersSuccess: $partners")
    }

    override fun getPartnersError(throwable: Throwable) {
        Log.e("PartnersFragment", "getPartners", throwable)
        // A null context means the fragment is detached, and the snackbar is then skipped.
        val homeActivity = context as HomeActivity?
        homeActivity?.showSnackbar(APTextManager.getString("error_occurred"))
    }

    private fun initToolbar() {
        requireView().findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener { showNavigationMenu() }
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE
    }

    private fun setToolbarScrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {

            // Header height is cached on the first scroll event, which only measures and changes
            // nothing on screen.
            var measuredHeight = 0

            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (measuredHeight == 0) {
                    measuredHeight = requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                } else {
                    // The title fades linearly: scrollY 125 gives alpha 0.5, and 250 gives 0.
                    requireView().findViewById<TextView>(R.id.title).alpha = 1 - (v.scrollY / 250f)
                    // The title moves up by a third of each scroll step, using integer division (a
                    // step of 10 moves it 3), and is capped at 0 so it never drops below its
                    // starting position.
                    requireView().findViewById<TextView>(R.id.title).translationY = (requireView().findViewById<TextView>(R.id.title).translationY - (scrollY - oldScrollY) / 3).coerceAtMost(0f)
                    requireView().findViewById<ConstraintLayout>(R.id.header_layout).layoutParams = requireView().findViewById<ConstraintLayout>(R.id.header_layout).layoutParams.apply {
                        // The header shrinks to nothing over 400 px of scroll: with a measured
                        // height of 300, scrollY 200 gives 150, and 400 or more gives 0.
                        height = ((1 - (v.scrollY / 400f)) * measuredHeight).toInt().coerceAtLeast(0)
                    }
                }
            }

        })
    }

    companion object {

        @JvmStatic
        fun newInstance(): PartnersFragment {
            val fragment = PartnersFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
