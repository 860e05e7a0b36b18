/*
 * Opens the partners, about, legal, news and bibliography pages from the home menu, and the web
 * page activity on its own, and checks what they load and which links they open. External links
 * are read from the next ACTION_VIEW intent the app starts. Web pages are read from Robolectric's
 * WebView shadow, which records the last URL and script. finishLoading calls the page's client as
 * if loading had ended, so the script the app then injects can be checked.
 */
package com.brirolia.app.screens

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.brirolia.app.R
import com.brirolia.app.presentation.features.about.AboutFragment
import com.brirolia.app.presentation.features.webview.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Partners, about and legal, news, bibliography and legal pages, web page activity. */
class PagesTest : ScreenTestBase() {

    /**
     * Fails unless the next started intent is ACTION_VIEW, then returns its URI string.
     */
    private fun opened() = nextStarted()!!.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString

    private fun webView() = shadowOf(find<WebView>(R.id.webview))

    /**
     * The shadow WebView loads nothing by itself, so onPageFinished is called by hand on the
     * page's client with the last loaded URL.
     */
    private fun finishLoading(view: WebView) = shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)

    /** The page the WebView loads is the content server's page [name] in the app's locale. */
    private fun assertServerPage(name: String) {
        // Server pages come from get_html_content.php with the page name and the locale as query
        // parameters, e.g. name=legal and locale=en_EN.
        val url = Uri.parse(webView().lastLoadedUrl)
        assertEquals("/get_html_content.php", url.path)
        assertEquals(name, url.getQueryParameter("name"))
        assertEquals("en_EN", url.getQueryParameter("locale"))
    }

    @Test
    fun partnersListAndTheirWebsiteRow() {
        home = startHome()
        // Cleared so the check below proves this screen fetched /partners/.
        server.requests.clear()
        openMenu(R.id.partners)
        val list = find<RecyclerView>(R.id.list)
        // The Tourist office row must show no website row.
        assertEquals(View.GONE, row(list, "Tourist office").findViewById<View>(R.id.website).visibility)
        assertTrue(server.requests.any { it.path == "/partners/" })
        tap(row(list, "Carnavalet Museum").findViewById(R.id.website))
        assertEquals("https://carnavalet.example", opened())
    }

    @Test // no connection
    fun partnersOfflineShowTheError() {
        home = startHome()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        openMenu(R.id.partners)
        assertTrue(shows(string("error_occurred")))
        assertEquals(0, find<RecyclerView>(R.id.list).childCount)
    }

    @Test
    fun aboutTextsLinksAndLegalPage() {
        home = startHome()
        openMenu(R.id.about)
        assertTrue(shows(string("about_title"), string("about_text"), string("about_rate_app"), string("about_website_url")))
        tap(find(R.id.button_rate_app))
        // Each link button starts a view intent; the rate button opens the store page of the app's
        // own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.brirolia.app", opened())
        tap(find(R.id.icon_link))
        assertEquals(string("about_website_url"), opened())
        tap(find(R.id.icon_facebook))
        assertEquals("fb://page/100000000000000", opened())
        // The legal link opens inside the app, with legal_title and the server page legal, and
        // back returns to About.
        tap(find(R.id.legal))
        frames()
        assertEquals(string("legal_title"), text(R.id.title))
        assertServerPage("legal")
        tap(find(R.id.toolbar_left_button))
        assertTrue(top(home) is AboutFragment)
    }

    @Test // without a Facebook app the page opens in the browser
    fun facebookFallsBackToItsWebPage() {
        home = startHome()
        openMenu(R.id.about)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"))
        // Only the web address resolves to an activity; with checkActivities on, starting an
        // intent nothing resolves fails, so the app must fall back to the web page.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(app).checkActivities(true)
        tap(find(R.id.icon_facebook))
        assertEquals(web.dataString, opened())
    }

    @Test
    fun newsAndBibliographyPagesLoadTheirUrls() {
        home = startHome()
        openMenu(R.id.news_title)
        assertEquals(string("menu_news_title"), text(R.id.title))
        assertEquals("https://heritage-tour.example/en/news", webView().lastLoadedUrl)
        val news = find<WebView>(R.id.webview)
        finishLoading(news)
        // After the news page finishes, the app runs a script that works on the page's
        // .main-header element.
        assertTrue(webView().lastEvaluatedJavascript.contains("document.querySelector('.main-header')"))
        openMenu(R.id.bibliography)
        // The finish hook is called on the news WebView after leaving it; the page on top must
        // still be the bibliography.
        finishLoading(news)
        assertServerPage("bibliography")
        tap(find(R.id.toolbar_title))
        frames()
        // The bibliography also opens from a district page's resources link, with the same title
        // and server page.
        tap(openDistrict(2).findViewById(R.id.text_resources))
        frames()
        assertEquals(string("bibliography_title"), text(R.id.title))
        assertServerPage("bibliography")
    }

    @Test
    fun webPageActivityLoadsItsPageAndRunsItsScript() {
        val view = launch<WebviewActivity>(Intent(app, WebviewActivity::class.java)).get().findViewById<WebView>(R.id.webview)
        val web = shadowOf(view)
        assertEquals("https://roulette-site.example/roulette/index.html", web.lastLoadedUrl)
        finishLoading(view)
        // After the page ends, the activity loads a javascript: URL that sizes the canvas element
        // to the full view.
        assertTrue(web.lastLoadedUrl.startsWith("javascript:(function() { "))
        assertTrue(web.lastLoadedUrl.contains("document.getElementById('canvas');element.style.width = '100%';element.style.height = '100%';"))
    }
}
