package com.zentazo.dona.ui.ui.surveillance

import android.os.Bundle
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.zentazo.dona.ui.R

/**
 * Shows a camera's or an intercom's page at the url from the intent, with the title from the
 * intent, and answers the page's HTTP authentication with the intent's username and password.
 */
class CamWebViewActivity : AppCompatActivity() {
    companion object {
        val urlKey = "url"
        val usernameKey = "username"
        val passwordKey = "password"
        val titleKey = "title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cam_web_view)
        title = intent.getStringExtra(titleKey)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                handler.proceed(intent.getStringExtra(usernameKey), intent.getStringExtra(passwordKey))
            }
        }
        webView.loadUrl(intent.getStringExtra(urlKey) ?: "")
    }
}
