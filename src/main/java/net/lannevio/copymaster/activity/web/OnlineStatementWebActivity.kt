/*
 * Shows a web statement page for a date range. start() puts two date strings into the Intent, and
 * initView reads them back to build a query string of user fields, both dates and a language code.
 * That string is run through DateConverter's encode, keyed with Constants.encKey, and loaded under
 * accountbalance.asp with App.instance.pendingMessage as the base. The WebViewClient keeps
 * navigation inside the WebView and sends links containing ".pdf" through the Google Docs viewer.
 * The WebChromeClient stores the page's file-chooser callback and opens an image picker;
 * onActivityResult later delivers the picked Uri to that callback.
 */
package net.lannevio.copymaster.activity.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.activity_webview_guide.*
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.Constants
import net.lannevio.copymaster.common.codec.DateConverter
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.marketmaster.appdemo2.R

class OnlineStatementWebActivity : BaseActivity() {

   companion object {
       private const val START_TIME_KEY: String = "START_TIME"
       private const val END_TIME_KEY: String = "END_TIME"

       /**
        * Dates are passed through unchanged into the query string; the selection screen supplies
        * them as yyyy-MMM-dd strings.
        */
       fun start(mContext: Context, startTime: String, endTime: String) {
           val intent = Intent(mContext, OnlineStatementWebActivity::class.java)
           intent.putExtra(START_TIME_KEY, startTime)
           intent.putExtra(END_TIME_KEY, endTime)
           mContext.startActivity(intent)
       }
   }


    /**
     * Set in onShowFileChooser and answered in onActivityResult; a non-null value means a page
     * file request is waiting for a result.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_webview_guide
    }

    private fun openImageChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        // Request code 100 must match the check in onActivityResult, or the picked image never
        // reaches the page.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 100)
    }

    override fun initData() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        // getStringExtra returns null if an extra is missing, and StringBuilder.append then writes
        // the text "null" into the query.
        val startTime = intent.getStringExtra(START_TIME_KEY)
        val endTime = intent.getStringExtra(END_TIME_KEY)

        LocaleUtils.applyLocale(this)


        top_bar_back.setOnClickListener {
            finish()
        }

        webView.clearMatches()
        webView.clearHistory()
        top_bar_title.text = getString(R.string.online_statement)

        // Builds UserId, acc, begindate, enddate and lang as &-joined pairs; UserId and acc both
        // carry App.instance.clientSecret.
        val args = StringBuilder()

        DateConverter(false).run {

            this.setKey(Constants.encKey)
            args.run {
                append("UserId=")
                append(App.instance.clientSecret)
                append("&")


                append("acc=")
                append(App.instance.clientSecret)
                append("&")

                append("begindate=")
                append(startTime)
                append("&")

                append("enddate=")
                append(endTime)
                append("&")

                append("lang=")
                // Maps the app's language code to the page's: sc gives cn, tc gives tw, en stays
                // en, and any other code falls back to cn.
                val lang = when (LocaleUtils.getLanguageCode()) {
                    "sc" -> "cn"
                    "en" -> "en"
                    "tc" -> "tw"
                    else -> "cn"
                }

                append(lang)
            }



            // Only encode's output follows the "?", so the page receives the converted string in
            // place of the plain key=value pairs.
            webView.loadUrl("${App.instance.pendingMessage}/accountbalance.asp?${this.encode(args.toString())}")
        }

        webView.settings.run {
            javaScriptEnabled = true//允许使用js
            useWideViewPort = true
            loadsImagesAutomatically = true//支持自动加载图片

            domStorageEnabled = true
            // mixedContentMode exists only from API 21, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                    p0: WebView?, handler: SslErrorHandler?, p2: SslError?) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@OnlineStatementWebActivity)
                builder.setMessage("SSL Error")
                builder.setPositiveButton("continue", object :DialogInterface.OnClickListener{
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        handler?.run {
                            handler.cancel()
                        }
                    }

                })
                builder.setNegativeButton("cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        handler?.run {
                            handler.cancel()
                        }
                    }

                })
                val dialog = builder.create()
                dialog.show()
            }

            // Loading the URL into this same view and returning true keeps every link inside the
            // WebView instead of handing it to an external browser.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // 防止加载网页时调起系统浏览器
                var url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request!!.url.toString()
                } else {
                    request.toString()
                }
                // The check matches ".pdf" anywhere in the URL, not just at the end; such URLs are
                // wrapped as the url parameter of the Google Docs viewer, which then displays the
                // document.
                if(url.contains(".pdf")){
                    url = "https://docs.google.com/viewer?url=$url"
                }

                Logger.log("[log-url]${url}")
                view?.loadUrl(url)

                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            // For Android 5.0+
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // Returning true tells the WebView the app takes over the request; the stored
                // callback must later be answered in onActivityResult.
                this@OnlineStatementWebActivity.filePathCallback = filePathCallback

                openImageChooser()

                return true
            }
        }

        webView.settings.builtInZoomControls = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a result for request 100 with a pending callback is handled; other results are left
        // to the base class.
        if (requestCode == 100 && filePathCallback != null) {
            if (resultCode == RESULT_OK) {
                val result = intent?.data
                // If no data Uri came back, the page receives null instead of an array; the
                // reference is then cleared so the next chooser request can set it again.
                filePathCallback?.onReceiveValue(if (result != null) arrayOf<Uri>(result) else null)
                filePathCallback = null
            } else if (resultCode == RESULT_CANCELED && filePathCallback != null) {
                // On cancel the page receives null, which ends its pending file request.
                filePathCallback!!.onReceiveValue(null)
            }
        }
    }


}
