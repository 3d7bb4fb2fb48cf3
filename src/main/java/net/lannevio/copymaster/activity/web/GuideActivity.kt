package net.lannevio.copymaster.activity.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.marketmaster.appdemo2.R

/**
 * A web page with a title bar: the given page (a message's page, for one), or the beginner's guide
 * on the gateway. WebURLActivity builds on it and changes only [pageUrl].
 */
open class GuideActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_webview_guide

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val webView = findViewById<WebView>(AppResources.ViewIds.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl())
    }

    /** The page to load: the one given, else the guide. */
    protected open fun pageUrl(): String = intent.getStringExtra(EXTRA_URL) ?: (App.getInstance().currentHost + "guide")

    override fun initData() {}

    companion object {
        const val EXTRA_TITLE = "WEB_TITLE"
        const val EXTRA_URL = "WEB_URL"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, title: String?, url: String?) {
            context.startActivity(intent(context, GuideActivity::class.java, title, url))
        }

        /** An intent for [page] (this class or one built on it) showing [url] under [title]. */
        @JvmStatic
        fun intent(context: Context, page: Class<out GuideActivity>, title: String?, url: String?): Intent =
            Intent(context, page).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
    }
}
