/*
 * Shows a transparent WebView with JavaScript enabled and loads a fixed page. When each page
 * finishes loading, it runs a script that stretches the element with id "canvas" to the full width
 * and height. The toolbar and click setup steps are empty.
 */
package com.brirolia.app.presentation.features.webview

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brirolia.app.R
import com.brirolia.app.presentation.base.BaseActivity

class WebviewActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.webview_activity)

        super.onCreate(savedInstanceState)

        initToolbar()

        initWebView()

        initClicks()
    }

    private fun initToolbar()
    {

    }

    fun initWebView(){
        // Load webView with desired URL

        findViewById<WebView>(R.id.webview).setBackgroundColor(Color.TRANSPARENT);



        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).getSettings()

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webview).loadUrl("https://roulette-site.example/roulette/index.html")

        // The client is set right after loadUrl. This still happens before the page can finish,
        // because loading runs asynchronously.
        injectJS("var element = document.getElementById('canvas');element.style.width = '100%';element.style.height = '100%';")
    }

    fun injectJS(js : String){
        // Run the script once the page has finished loading
        findViewById<WebView>(R.id.webview).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Wraps the script in a function that runs immediately through a javascript: URL
                // on the current page.
                findViewById<WebView>(R.id.webview).loadUrl("javascript:(function() { " + js + "})()")
            }
        })
    }

    private fun initClicks(){
    }
}
