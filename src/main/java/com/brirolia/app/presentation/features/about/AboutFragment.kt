/*
 * Shows the about screen: it fills its texts from APTextManager keys, wires links to the website,
 * the app's store page, a social page and the legal page, and animates the header as the content
 * scrolls. onViewCreated runs the base setup first, then the scroll listener, texts and clicks.
 * Each of these reads views through requireView, so they rely on the view already existing. The
 * legal page is stacked on top of this screen, so back returns here.
 */
package com.brirolia.app.presentation.features.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.milerix.manager.text.APTextManager
import com.google.android.material.button.MaterialButton
import com.brirolia.app.R
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.html_views.HtmlViewFragment
import com.brirolia.app.presentation.utils.TagsUtils

class AboutFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = AboutFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TagsUtils.registerViewAbout()
        view.findViewById<ImageView>(R.id.toolbar_left_button).setOnClickListener {
            showNavigationMenu()
        }
        view.findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE
        setToolbarScrollListener()
        initTexts()
        initClicks()
    }

    private fun initClicks() {
        requireView().findViewById<ImageView>(R.id.legal_arrow)
            .setOnClickListener { openLegal() }
        requireView().findViewById<TextView>(R.id.legal)
            .setOnClickListener { openLegal() }
        requireView().findViewById<ImageView>(R.id.icon_link)
            .setOnClickListener {
                val url = APTextManager.getString("about_website_url")
                // Prefixes https when the configured value has neither an http nor an https
                // scheme, so a bare host name still opens in a browser.
                val webUri =
                    if (url.startsWith("http://") || url.startsWith("https://")) url
                    else "https://$url"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUri))
                startActivity(intent)
            }
        requireView().findViewById<MaterialButton>(R.id.button_rate_app)
            .setOnClickListener {
                TagsUtils.registerEventRateApp()
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.brirolia.app")
                )
                startActivity(intent)
            }
        requireView().findViewById<ImageView>(R.id.icon_facebook).setOnClickListener {
            TagsUtils.registerEventFacebook()
            // Falls back to the web page when the Facebook app can't handle the link
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"))
                startActivity(intent)
            } catch (e: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"))
                startActivity(intent)
            }
        }
    }

    private fun initTexts() {
        APTextManager.apply {
            // Texts are looked up by key each time the view is created, so they follow whatever
            // APTextManager returns at that moment.
            requireView().findViewById<TextView>(R.id.title).text = getString("about_title")
            requireView().findViewById<TextView>(R.id.subtitle).text = getString("about_revolution")
            requireView().findViewById<TextView>(R.id.content).text = getString("about_text")
            requireView().findViewById<TextView>(R.id.from_paris_text).text = getString("about_by")
            requireView().findViewById<TextView>(R.id.do_you_like_text).text =
                getString("about_like_it")
            requireView().findViewById<TextView>(R.id.let_us_know).text = getString("about_rate")
            requireView().findViewById<MaterialButton>(R.id.button_rate_app).text =
                getString("about_rate_app")
            requireView().findViewById<TextView>(R.id.legal).text = getString("about_legals")
            requireView().findViewById<TextView>(R.id.website_header).text =
                getString("about_website")
            requireView().findViewById<TextView>(R.id.website_url).text =
                getString("about_website_url")
        }
    }

    private fun openLegal() {
        // Adds over this fragment instead of replacing it, so this screen keeps its state and back
        // pops straight to it. The slide-in-right enter and slide-out-right pop-exit animations
        // apply only to the legal page.
        parentFragmentManager.beginTransaction().apply {
            addToBackStack(null)
            setCustomAnimations(
                R.anim.slide_in_right, 0,
                0, R.anim.slide_out_right
            )
            add(
                R.id.coordinator_layout, HtmlViewFragment.newInstance(
                    HtmlViewFragment.Type.LEGAL,
                    HtmlViewFragment.ToolbarLeftButton.BACK
                )
            )
            commit()
        }
    }

    private fun setToolbarScrollListener() {
        // Stays zero until the first scroll event reads the header's measured height; that first
        // event only records the height and changes nothing.
        var headerHeight = 0
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                if (headerHeight == 0) {
                    requireView().findViewById<ConstraintLayout>(R.id.header_layout).apply {
                        headerHeight = measuredHeight
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.title).apply {
                        // The title fades linearly with scroll: at scrollY 125 alpha is 0.5, and
                        // it reaches 0 at 250.
                        alpha = 1f - (scrollY.toFloat() / 250)
                        // Moves the title up by a third of each scroll step using integer
                        // division, and caps translation at 0. A 30px step down shifts it by -10,
                        // a 2px step shifts nothing, and scrolling back up raises the value toward
                        // 0 but never past it.
                        translationY =
                            (translationY - ((scrollY - oldScrollY) / 3)).coerceAtMost(0f)
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.header_layout).apply {
                        // Shrinks the header in step with scrollY from the first measured height.
                        // A 300px header is 150px at scrollY 200 and collapses to 0 at 400, where
                        // it stays clamped beyond.
                        layoutParams = this.layoutParams.apply {
                            height =
                                (headerHeight * (1f - (scrollY.toFloat() / 400))).toInt()
                                    .coerceAtLeast(0)
                        }
                    }
                }
            }
        )
    }
}
