/*
 * Shows one WebView page picked by an integer extra and the current language code, with a back
 * button and a title to match. start() stores the extra, and initView reads it, loads the page,
 * then sets the WebView's settings and clients. Links ending in ".pdf" go to PDFActivity, and
 * other links are logged and loaded into the same WebView. A page's file-chooser request is kept
 * in uploadMessageAboveL, goes out as an image picker with request code 100, and is answered in
 * onActivityResult.
 */
package net.lannevio.copymaster.activity.web

import android.annotation.SuppressLint
import android.app.Activity

import android.content.Context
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
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.marketmaster.appdemo2.R

/**
 * Register

 */
class RegisterActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_webview_guide
    }

    override fun initData() {
    }

    /**
     * Pending file-chooser callback, set in onShowFileChooser and answered in onActivityResult. It
     * is cleared only after an OK result, and while it is null any result for code 100 is ignored.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    companion object {
        /**
         * registerType picks the page. 0 is the server registration page, 1 the bundled agreement,
         * and 2, 3 and 4 the accountTypes, statusTypes and orderTypes entries. Any other value
         * loads nothing and sets no title.
         */
        fun start(mContext: Context, registerType: Int = 0) {
            mContext.startActivity(Intent(mContext, RegisterActivity::class.java).putExtra(registerTypeExtra, registerType))
        }

        /**
         * Extra key shared by start() and initView, so both must use this constant.
         */
        private const val registerTypeExtra = "REGISTER_TYPE"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        LocaleUtils.applyLocale(this)
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        findViewById<WebView>(AppResources.ViewIds.webView).clearMatches()
        findViewById<WebView>(AppResources.ViewIds.webView).clearHistory()
        // An intent without the extra reads as 0, the registration page.
        when (intent.getIntExtra(registerTypeExtra, 0)) {
            0 -> {
                findViewById<TextView>(AppResources.ViewIds.top_bar_title).text =
                    getString(R.string.user_register)
                val local = LocaleUtils.getLanguageCode()
                // For example, code "en" gives serverHosts + "?lang=en_US", and any code other
                // than sc, tc or en falls back to the zh_TC form.
                val url = when(local){
                    "sc" -> App.getInstance().serverHosts + "?lang=zh_SC"
                    "tc" -> App.getInstance().serverHosts + "?lang=zh_TC"
                    "en" -> App.getInstance().serverHosts + "?lang=en_US"
                    else-> App.getInstance().serverHosts + "?lang=zh_TC"
                }
                findViewById<WebView>(AppResources.ViewIds.webView).loadUrl(url)
            }
            1 -> {
                findViewById<TextView>(AppResources.ViewIds.top_bar_title).text =
                    getString(R.string.agreement)
                val local = LocaleUtils.getLanguageCode()
                // Unknown codes fall back to the cn asset folder, the same as "sc", whereas case 0
                // falls back to the traditional form.
                val url = when(local){
                    "sc" -> "file:///android_asset/cn/RegisterAgreement.html"
                    "tc" -> "file:///android_asset/tw/RegisterAgreement.html"
                    "en" -> "file:///android_asset/en/RegisterAgreement.html"
                    else->"file:///android_asset/cn/RegisterAgreement.html"

                }
                findViewById<WebView>(AppResources.ViewIds.webView).loadUrl(url)
            }
            2 -> {
                findViewById<TextView>(AppResources.ViewIds.top_bar_title).text =
                    getString(R.string.user_register)
                // Looks up the URL by language code, and any other code uses the "tc" key.
                val bankHost = when(LocaleUtils.getLanguageCode()){
                    "sc"-> App.getInstance().accountTypes["sc"]
                    "tc"-> App.getInstance().accountTypes["tc"]
                    "en"-> App.getInstance().accountTypes["en"]
                    else-> App.getInstance().accountTypes["tc"]
                }
                // The !! throws NullPointerException when the map has no entry for the chosen key.
                findViewById<WebView>(AppResources.ViewIds.webView).loadUrl(bankHost!!)
            }
            3 -> {
                findViewById<TextView>(AppResources.ViewIds.top_bar_title).text =
                    getString(R.string.forget_pwd)
                // Same lookup as case 2 but from statusTypes, and a missing entry throws at the
                // load below.
                val bankHost = when(LocaleUtils.getLanguageCode()){
                    "sc"->  App.getInstance().statusTypes["sc"]
                    "tc"-> App.getInstance().statusTypes["tc"]
                    "en"-> App.getInstance().statusTypes["en"]
                    else-> App.getInstance().statusTypes["tc"]
                }
                findViewById<WebView>(AppResources.ViewIds.webView).loadUrl(bankHost!!)
            }
            4 -> {
                findViewById<TextView>(AppResources.ViewIds.top_bar_title).text =
                    getString(R.string.forget_pwd)
                // Same lookup from orderTypes, under the same title as case 3.
                val bankHost = when(LocaleUtils.getLanguageCode()){
                    "sc"-> App.getInstance().orderTypes["sc"]
                    "tc"-> App.getInstance().orderTypes["tc"]
                    "en"-> App.getInstance().orderTypes["en"]
                    else-> App.getInstance().orderTypes["tc"]
                }
                findViewById<WebView>(AppResources.ViewIds.webView).loadUrl(bankHost!!)
            }
        }
        findViewById<WebView>(AppResources.ViewIds.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(AppResources.ViewIds.webView).settings.useWideViewPort = true
        findViewById<WebView>(AppResources.ViewIds.webView).settings.loadsImagesAutomatically = true
        findViewById<WebView>(AppResources.ViewIds.webView).settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setting exists only from API 21, hence the version check.
            findViewById<WebView>(AppResources.ViewIds.webView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(AppResources.ViewIds.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                e: SslError?
            ) {
                // The default WebViewClient behaviour cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, e)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // On API 21 and later the URL comes from the request object.
                val url = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    request!!.url.toString()
                }else{
                    request.toString()
                }
                if (url.endsWith(".pdf")) {
                    PDFActivity.startPdf(this@RegisterActivity,"",url,"tc")
                    return true
                } else {
                    Logger.log("[log-url]$url")
                    findViewById<WebView>(AppResources.ViewIds.webView)?.loadUrl(url)
                }

                // The link is loaded above, so the WebView itself navigates nowhere.
                return true
            }
        }

        findViewById<WebView>(AppResources.ViewIds.webView).webChromeClient = object : WebChromeClient() {

            // Returning true promises that filePathCallback will be answered later, from
            // onActivityResult.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooser()
                return true
            }
        }

    }

    /**
     * Request code 100 must match the check in onActivityResult, or the picked image never reaches
     * the page.
     */
    private fun openImageChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 100)
    }

    /**
     * On RESULT_OK, a returned Uri goes back as a one-element array, and no Uri goes back as null.
     * On RESULT_CANCELED, null is sent, and other result codes send nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 100) {
            if (null == uploadMessageAboveL) return
            if (resultCode == Activity.RESULT_OK) {
                val result = intent?.data
                uploadMessageAboveL?.onReceiveValue(if (result != null) arrayOf(result) else null)
                uploadMessageAboveL = null
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (null != uploadMessageAboveL) {
                    uploadMessageAboveL!!.onReceiveValue(null)
                }
            }
        }
    }
}
