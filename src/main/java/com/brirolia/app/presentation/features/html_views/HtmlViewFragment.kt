/*
 * Shows one of three HTML pages in a web view under a collapsing header, with the page and the
 * toolbar chosen by the two enums passed to newInstance. onCreate reads both enums and creates the
 * presenter. onViewCreated registers a view event through TagsUtils, sets up the title and
 * toolbar, builds the page address and loads it. Once a page finishes, injected JavaScript hides
 * the site's own header, breadcrumb, footer and first heading. Scrolling shrinks the header layout
 * and fades and lifts the title, and the presenter is unsubscribed when the view is destroyed.
 */
package com.brirolia.app.presentation.features.html_views

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.utils.LocaleManager
import com.brirolia.app.presentation.utils.MediaPlayerSingleton
import com.brirolia.app.presentation.utils.ObservableWebView
import com.brirolia.app.presentation.utils.TagsUtils
import com.brirolia.app.presentation.utils.ViewUtils

class HtmlViewFragment : BaseFragment(), HtmlViewView {

    enum class Type {
        NEWS,
        BIBLIOGRAPHY,
        LEGAL;

        /**
         * Titles come from APTextManager keys, so they follow whatever text it holds for the
         * current language.
         */
        fun getTitle(): String {
            return when (this) {
                NEWS -> APTextManager.getString("menu_news_title")
                BIBLIOGRAPHY -> APTextManager.getString("bibliography_title")
                LEGAL -> APTextManager.getString("legal_title")
            }
        }

        /**
         * Sent as the name query parameter for BIBLIOGRAPHY and LEGAL. NEWS does not use this
         * backend; its address is built from newsMap instead.
         */
        fun getWsName(): String {
            return when (this) {
                NEWS -> ""
                BIBLIOGRAPHY -> "bibliography"
                LEGAL -> "legal"
            }
        }

    }

    enum class ToolbarLeftButton {
        NAV_MENU,
        BACK
    }

    private lateinit var presenter: HtmlViewPresenter
    private lateinit var type: Type
    private lateinit var toolbarLeftButton: ToolbarLeftButton
    /**
     * Keys are the first two characters of LocaleManager.getLocale(), and values are the news path
     * segment for that language.
     */
    private val newsMap = mapOf(
        "fr" to "actualites",
        "en" to "news",
        "es" to "noticias",
        "it" to "attualita",
        "de" to "neuigkeiten"
    )

    companion object {

        private const val ARG_TYPE = "arg_type"
        private const val TOOLBAR_BUTTON = "toolbar_button"

        @JvmStatic
        fun newInstance(type: Type, toolbarLeftButton: ToolbarLeftButton): HtmlViewFragment {
            val fragment = HtmlViewFragment()
            val args = Bundle()
            // Enums are Serializable, so both values survive in the arguments Bundle and are cast
            // back in onCreate.
            args.putSerializable(ARG_TYPE, type)
            args.putSerializable(TOOLBAR_BUTTON, toolbarLeftButton)
            fragment.arguments = args
            return fragment
        }

        private const val WS_METHOD_NAME = "get_html_content.php"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments both lateinit fields stay unset and onViewCreated throws, so the
            // fragment has to come from newInstance.
            type = it.getSerializable(ARG_TYPE) as Type
            toolbarLeftButton = it.getSerializable(TOOLBAR_BUTTON) as ToolbarLeftButton
        }
        // Created in onCreate, before any view exists, so onDestroyView always finds it
        // initialised.
        presenter = HtmlViewPresenter(this, MainApplication.htmlViewRepository)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_html_view, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Stop audio playback when entering the fragment
        MediaPlayerSingleton.stopPlaying()
    }

    override fun onDestroyView() {
        // Runs before super, so any repository results still pending are dropped before the view
        // is torn down.
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when (type) {
            Type.NEWS -> TagsUtils.registerViewNews()
            Type.BIBLIOGRAPHY -> TagsUtils.registerViewBibliography()
            Type.LEGAL -> TagsUtils.registerViewLegalNotice()
        }

        requireView().findViewById<TextView>(R.id.title).text = type.getTitle()

        initToolbar()
        setToolbarScrollListener()

        val url = when (type) {
            Type.NEWS -> {
                // take(2) keeps only the first two characters, so a locale starting with "de"
                // gives the segment "neuigkeiten". A code with no entry, such as "pt", falls back
                // to "actualites".
                val locale = LocaleManager.getLocale().take(2)
                "https://heritage-tour.example/${locale}/${newsMap[locale] ?: "actualites"}"
            }
            else -> {
                // Uri.Builder encodes the query values. Unlike NEWS, the full locale string is
                // sent here, not just its first two characters.
                val uri = Uri.Builder()
                    .scheme("https")
                    .authority("content-backend-prod.example")
                    .appendPath("get_html_content.php")
                uri.appendQueryParameter("name", type.getWsName())
                    .appendQueryParameter("locale", LocaleManager.getLocale())
                    .build()
                    .toString()
            }
        }
        Log.d(HtmlViewFragment::class.java.simpleName, "onViewCreated: webview loading $url")

        requireView().findViewById<ObservableWebView>(R.id.webview).apply {
            // JavaScript must be enabled for the script built by hideWebElements to run in the
            // page.
            settings.javaScriptEnabled = true
            loadUrl(url)
            webViewClient = object : WebViewClient() {

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    super.onPageStarted(view, url, favicon)
                    // The page may still load after this screen's view is gone.
                    this@HtmlViewFragment.view?.findViewById<ProgressBar>(R.id.loader)?.let {
                        ViewUtils.show(it)
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs once the page has loaded, so the selectors can find the elements it has
                    // built. Each selector hides only its first match.
                    hideWebElements(
                        view,
                        listOf(
                            ".main-header",
                            ".breadcrumb",
                            ".main-footer",
                            "h1"
                        )
                    )
                    this@HtmlViewFragment.view?.findViewById<ProgressBar>(R.id.loader)?.let {
                        ViewUtils.hide(it)
                    }
                }

            }
        }
    }

    private fun initToolbar() {
        // The right toolbar button is hidden for every page type.
        requireView().findViewById<ImageView>(R.id.toolbar_right_button).visibility = View.GONE
        // BACK swaps in the white back arrow and pops the back stack. NAV_MENU keeps the layout's
        // icon and opens the navigation menu.
        when (toolbarLeftButton) {
            ToolbarLeftButton.BACK -> {
                requireView()
                    .findViewById<ImageView>(R.id.toolbar_left_button)
                    .setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ui_retourblanc,
                            this.context?.theme
                        )
                    )
                requireView()
                    .findViewById<ImageView>(R.id.toolbar_left_button)
                    .setOnClickListener {
                        // Pops the latest back-stack entry of the manager holding this fragment.
                        parentFragmentManager.popBackStack()
                    }
            }
            ToolbarLeftButton.NAV_MENU -> {
                requireView()
                    .findViewById<ImageView>(R.id.toolbar_left_button)
                    .setOnClickListener {
                        showNavigationMenu()
                    }
            }
        }
    }

    /**
     * Builds one self-invoking function that sets display to none on each selector's first match,
     * so all selectors run in a single evaluateJavascript call. Selectors that match nothing are
     * skipped. With a null web view nothing runs, and the null callback ignores any result.
     */
    fun hideWebElements(webView: WebView?, selectors: List<String>) {
        val javascriptCode = StringBuilder()
        javascriptCode.append("(function() {")

        for (selector in selectors) {
            javascriptCode.append(
                """
                var element = document.querySelector('$selector');
                if (element) {
                    element.style.display = 'none';
                }
            """
            )
        }

        javascriptCode.append("})();")
        webView?.evaluateJavascript(javascriptCode.toString(), null)
    }

    private fun setToolbarScrollListener() {
        requireView().findViewById<ObservableWebView>(R.id.webview).setOnScrollChangeListener(
            object : ObservableWebView.OnScrollChangeListener {

                // Header height captured on the first scroll event and kept for the listener's
                // lifetime; 0 means it has not been captured yet.
                private var measuredHeight = 0

                override fun onScrollChange(
                    v: WebView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // The first event only records the height and changes nothing, so the
                    // animation starts from the second event.
                    if (measuredHeight == 0) {
                        measuredHeight =
                            requireView().findViewById<ConstraintLayout>(R.id.header_layout).measuredHeight
                    }
                    else {
                        // Header height scales with scroll: at scrollY 300, percent is 0.5, so a
                        // 200 px header becomes 100 px, and from 600 on the height is held at 0.
                        // Title alpha reaches 0.5 at scrollY 225 and 0 at 450.
                        v?.let {
                            Log.d(
                                HtmlViewFragment::class.java.simpleName,
                                "onScrollChange: scrollY: " + scrollY
                            )
                            // Percent of measured height that will be reached at the end of animation
                            val percent = (1 - (it.scrollY.toFloat() / 600))
                            // Alpha
                            requireView().findViewById<TextView>(R.id.title).alpha = 1 - (it.scrollY.toFloat() / 450)
                            // Y translation
                            requireView().findViewById<TextView>(R.id.title).let {
                                // Lifts the title by a quarter of the scroll change, using integer
                                // division: a change of 10 moves it 2 px, and a change of 3 moves
                                // it 0. coerceAtMost(0f) keeps scrolling back from pushing it
                                // below its starting position.
                                it.translationY =
                                    (it.translationY - ((scrollY - oldScrollY) / 4)).coerceAtMost(0f)
                            }
                            // Visible height
                            requireView().findViewById<ConstraintLayout>(R.id.header_layout).let {
                                val layoutParams = it.layoutParams
                                layoutParams.height =
                                    (measuredHeight * percent).toInt().coerceAtLeast(0)
                                // Assigning layoutParams back is what makes the view request a new
                                // layout at the new height.
                                it.layoutParams = layoutParams
                            }
                        }

                    }
                }

            }
        )
    }

    /**
     * Success
     * @param content
     */
    override fun getHtmlViewSuccess(content: String) {
    }

    /**
     * Error
     * @param throwable
     */
    override fun getHtmlViewError(throwable: Throwable) {
        // Errors are only logged; nothing is shown on screen.
        Log.e(HtmlViewFragment::class.java.simpleName, "getHtmlView", throwable)
    }

}
