/*
 * Settings screen that shows account-dependent rows, a label for the chosen default account figure
 * and links to legal documents, and gives each row its action. initView sets labels and row
 * visibility once, while onResume refreshes the default-figure label every time the screen comes
 * back to the front. initData attaches the click handlers: clearing the cache, opening other
 * screens, logging out, and five document rows that share one OkHttp client and run the same
 * fetch-then-open sequence. Network callbacks arrive off the main thread and switch back with
 * runOnUiThread before they touch views or start activities.
 */
package net.lannevio.copymaster.activity.me

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import common.chat.util.account.ChatAccountHelper
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.activity.web.WebURLActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.Constants
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.AccountDefaultInfo
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.marketmaster.appdemo2.R
import org.json.JSONObject

class SettingsActivity: net.lannevio.copymaster.basic.BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_settings

    /** Fetches the titles of the document pages. */
    private val http = OkHttpClient()

    /**
     * Maps App.defaultMarginType to a label string, so a type of EQUITY shows
     * quote_account_detail_6 and FLOATING_PL shows quote_account_detail_5; the string numbers do
     * not follow the order of the checks. A type that matches none of the six branches leaves the
     * previous text unchanged.
     */
    fun updateAccountDefaultInfo() {
        // The getter is read again for each branch, so every comparison uses the current value of
        // the field.
        if (App.getInstance().defaultMarginType == AccountDefaultInfo.USABLE_MARGIN) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_3)
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.ACCOUNT_BALANCE) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_4)
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.CREDIT_LIMIT) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_7)
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.EQUITY) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_6)
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.FLOATING_PL) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_5)
        } else if (App.getInstance().defaultMarginType == AccountDefaultInfo.MARGIN_RATIO) {
            findViewById<TextView>(AppResources.ViewIds.settings_account_info_val).text = getString(R.string.quote_account_detail_8)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = getString(R.string.settings)

        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener {
            finish()
        }

        // The version label is a literal string; changing the build's version does not change it.
        findViewById<TextView>(AppResources.ViewIds.settings_version).text = "V2.3.47"

        // Login state is read only here, not in onResume, so these three rows keep the visibility
        // they had when the screen was created.
        if (App.getInstance().isLoggedIn()) {
            findViewById<TextView>(AppResources.ViewIds.settings_modify).visibility = View.VISIBLE
            findViewById<LinearLayout>(AppResources.ViewIds.settings_logout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(AppResources.ViewIds.settings_account_info).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(AppResources.ViewIds.settings_modify).visibility = View.GONE
            findViewById<LinearLayout>(AppResources.ViewIds.settings_logout).visibility = View.GONE
            findViewById<RelativeLayout>(AppResources.ViewIds.settings_account_info).visibility = View.GONE
        }

        // Account-opening documents are only shown when the app flag enables them
        if (App.getInstance().pendingLogout) {
            // The three document rows are always shown or hidden together, according to
            // App.pendingLogout.
            findViewById<TextView>(AppResources.ViewIds.settings_acc_open_terms).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.ViewIds.settings_acc_agreement).visibility = View.VISIBLE
            findViewById<TextView>(AppResources.ViewIds.settings_disclaimer).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(AppResources.ViewIds.settings_acc_open_terms).visibility = View.GONE
            findViewById<TextView>(AppResources.ViewIds.settings_acc_agreement).visibility = View.GONE
            findViewById<TextView>(AppResources.ViewIds.settings_disclaimer).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Calling this on every resume makes a choice made in ChooseAccountInfoActivity appear as
        // soon as the user comes back.
        updateAccountDefaultInfo()
    }

    override fun initData() {
        findViewById<TextView>(AppResources.ViewIds.settings_clear).setOnClickListener {
            showLoadingDialog()
            val dir = cacheDir
            // deleteRecursively runs on the main thread and removes the cache directory as well as
            // its contents; its Boolean result is ignored, so a partial delete still ends with the
            // success toast.
            dir.deleteRecursively()
            Thread {
                // The fixed one-second pause starts after deletion has already finished and only
                // keeps the loading dialog on screen; the sleep runs on the worker thread, never
                // the main thread.
                Thread.sleep(1000)
                runOnUiThread {
                    hideLoadingDialog()
                    ToastUtils.show(this, R.string.clear_success)
                }
            }.start()
        }

        // Each document link first fetches the page title, then opens the page in the web view
        findViewById<TextView>(AppResources.ViewIds.settings_about).setOnClickListener {
            // The title is fetched from chatServiceUrl, while the page that opens is
            // Constants.teacherUrl; the language code is added directly after a "?", and each tap
            // sends a new request.
            http.newCall(Request.Builder().url(Constants.chatServiceUrl + "?clang=${LocaleUtils.getLanguageCode()}").build())
                .enqueue(object : Callback {
                    // A network error is dropped with no message, so a tap without a connection
                    // opens nothing.
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) {
                        // response.use closes the body after reading; a non-2xx status or a
                        // missing body gives null, and the elvis return ends the callback without
                        // changing the UI.
                        val result = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                        // The JSON work and the activity start both run on the main thread, since
                        // startActivity must not be called from OkHttp's callback thread.
                        runOnUiThread {

                        // runCatching absorbs a JSONException from malformed text, and
                        // optJSONObject gives null when "data" is missing or not an object; either
                        // case leaves the page unopened.
                        val obj = runCatching { JSONObject(result).optJSONObject("data") }.getOrNull() ?: return@runOnUiThread
                        // optString does not throw when "title" is absent, so the page still opens
                        // without a usable title.
                        val title = obj.optString("title")

                        WebURLActivity.start(this@SettingsActivity, title, Constants.teacherUrl, LocaleUtils.getLanguageCode())
                        }
                    }
                })
        }

        findViewById<TextView>(AppResources.ViewIds.settings_modify).setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }

        findViewById<TextView>(AppResources.ViewIds.settings_lang).setOnClickListener {
            ChooseLanguageActivity.start(this)
        }

        findViewById<RelativeLayout>(AppResources.ViewIds.settings_account_info).setOnClickListener {
            ChooseAccountInfoActivity.start(this)
        }

        findViewById<LinearLayout>(AppResources.ViewIds.settings_logout).setOnClickListener {
            // The loading dialog stays up until ChatAccountHelper reports completion.
            showLoadingDialog()
            // Logged out first, so that nothing logs in again while the session closes.
            App.getInstance().doLogout(false)

            // Only when clearOnLogout is set is the price agent reconnected, using the static
            // service and handler held by BaseActivity.
            if (App.getInstance().clearOnLogout) {
                ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler).reconnectPriceAgent()
            }
            // The product connection is dropped before the chat logout starts, whatever the result
            // of that logout.
            ProductService.disconnect(this)

            ChatAccountHelper.logout(this, object : ChatAccountHelper.LogoutCallback {
                // code and msg are not checked, so the dialog closes and the screen finishes
                // whether or not the chat logout succeeded.
                override fun onComplete(code: Int, msg: String) {
                    hideLoadingDialog()
                    finish()
                }
            })
        }

        findViewById<TextView>(AppResources.ViewIds.settings_privacy).setOnClickListener {
            // Same sequence as the about row: the title comes from privacyTermsUrl and the page
            // opened is privacyTermsTitleUrl.
            http.newCall(Request.Builder().url(Constants.privacyTermsUrl + "?clang=${LocaleUtils.getLanguageCode()}").build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) {
                        val result = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                        runOnUiThread {

                        val obj = runCatching { JSONObject(result).optJSONObject("data") }.getOrNull() ?: return@runOnUiThread
                        val title = obj.optString("title")

                        WebURLActivity.start(this@SettingsActivity, title, Constants.privacyTermsTitleUrl, LocaleUtils.getLanguageCode())
                        }
                    }
                })
        }

        findViewById<TextView>(AppResources.ViewIds.settings_acc_open_terms).setOnClickListener {
            // The title comes from openAccTermsUrl and the page opened is openAccTermsTitleUrl;
            // this row can be tapped only when initView made it visible.
            http.newCall(Request.Builder().url(Constants.openAccTermsUrl + "?clang=${LocaleUtils.getLanguageCode()}").build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) {
                        val result = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                        runOnUiThread {

                        val obj = runCatching { JSONObject(result).optJSONObject("data") }.getOrNull() ?: return@runOnUiThread
                        val title = obj.optString("title")

                        WebURLActivity.start(this@SettingsActivity, title, Constants.openAccTermsTitleUrl, LocaleUtils.getLanguageCode())
                        }
                    }
                })
        }

        findViewById<TextView>(AppResources.ViewIds.settings_acc_agreement).setOnClickListener {
            // The title comes from openAccAgreementUrl and the page opened is
            // openAccAgreementTitleUrl, with the same silent handling of failures.
            http.newCall(Request.Builder().url(Constants.openAccAgreementUrl + "?clang=${LocaleUtils.getLanguageCode()}").build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) {
                        val result = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                        runOnUiThread {

                        val obj = runCatching { JSONObject(result).optJSONObject("data") }.getOrNull() ?: return@runOnUiThread
                        val title = obj.optString("title")

                        WebURLActivity.start(this@SettingsActivity, title, Constants.openAccAgreementTitleUrl, LocaleUtils.getLanguageCode())
                        }
                    }
                })
        }

        findViewById<TextView>(AppResources.ViewIds.settings_disclaimer).setOnClickListener {
            // The title comes from disclaimerUrl and the page opened is disclaimerTitleUrl; the
            // language code is read once for the request and again when the page opens.
            http.newCall(Request.Builder().url(Constants.disclaimerUrl + "?clang=${LocaleUtils.getLanguageCode()}").build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {}
                    override fun onResponse(call: Call, response: Response) {
                        val result = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                        runOnUiThread {

                        val obj = runCatching { JSONObject(result).optJSONObject("data") }.getOrNull() ?: return@runOnUiThread
                        val title = obj.optString("title")

                        WebURLActivity.start(this@SettingsActivity, title, Constants.disclaimerTitleUrl, LocaleUtils.getLanguageCode())
                        }
                    }
                })
        }
    }


}
