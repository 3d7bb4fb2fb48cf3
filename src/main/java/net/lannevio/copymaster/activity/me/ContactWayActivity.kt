/*
 * Runs the contact screen: fixed social links open in a browser, LINE or Skype, and the
 * language-specific contact details are fetched over HTTP and shown in the text views. initView
 * wires the social links and starts the request, whose callback stores tel and website and fills
 * the views on the main thread. initData wires the dial and guide handlers and shows or hides rows
 * from App flags. tel and website stay empty until a response succeeds, and the click handlers
 * read them only when tapped.
 */
package net.lannevio.copymaster.activity.me

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

import net.lannevio.copymaster.activity.web.GuideActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.Constants
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.marketmaster.appdemo2.R

import org.json.JSONException
import org.json.JSONObject

class ContactWayActivity : BaseActivity() {

    /**
     * Phone number from the server response, read by the dial handler in initData each time it is
     * tapped.
     */
    private var tel : String = ""
    /**
     * Website from the server response, opened by the website text view's click handler.
     */
    private var website : String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_contact_way
    }

    override fun initView() {
        val title = findViewById<TextView>(R.id.top_bar_title)
        title.setText(R.string.service)
        val backLayout = findViewById<ImageView>(R.id.top_bar_back)
        backLayout.setOnClickListener {
            this.finish()
        }

        val facebook = findViewById<LinearLayout>(R.id.contact_us_facebook)
        facebook.setOnClickListener {
            openUrl("https://www.facebook.com/examplebroker/")
        }
        val youTube = findViewById<LinearLayout>(R.id.contact_us_youTube)
        youTube.setOnClickListener {
            openUrl("https://www.youtube.com/channel/examplebroker")
        }

        val twitter = findViewById<LinearLayout>(R.id.contact_us_twitter)
        twitter.setOnClickListener {
            openUrl("https://twitter.com/examplebroker")

        }
        var line = findViewById<LinearLayout>(R.id.contact_us_line)
        line.setOnClickListener {
            // When LINE is not installed, initiateLINE opens its store listing instead of the
            // link.
            initiateLINE("jp.naver.line.android", "line://ti/p/@examplebroker")
        }

        var logo = findViewById<LinearLayout>(R.id.contact_us_medium)
        logo.setOnClickListener {
            openUrl("https://medium.com/@examplebroker")
        }

        var skype = findViewById<LinearLayout>(R.id.contact_us_skype)
        skype.setOnClickListener {
            // The package and activity class pin the intent to that one client.
            initiateSkypeUri("com.skype.raider", "com.skype.raider.Main", "support@examplebroker.example")
        }

        // this.website is read at click time, so a tap after the response opens the loaded value.
        findViewById<TextView>(R.id.contact_way_website).setOnClickListener {
            openUrl(this.website)
        }

        // Load the contact details for the current language
        val url = Constants.chatUrl + "?clang=" + LocaleUtils.getLanguageCode()
        // The call runs on an OkHttp background thread; onFailure does nothing, so the views keep
        // their layout text.
        OkHttpClient().newCall(Request.Builder().url(url).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) {
                    // use closes the response; a non-success status or a null body returns without
                    // touching the UI.
                    val body = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
                    // Malformed JSON also ends the callback silently.
                    val json = try { JSONObject(body) } catch (e: JSONException) { return }
                    val content = json.optJSONObject("data") ?: return
                    // Views may only be changed on the main thread, so the field writes and
                    // setText calls are posted there together.
                    runOnUiThread {
                    // optString returns an empty string for a missing key, so a missing field
                    // blanks its view.
                    this@ContactWayActivity.tel = content.optString("phone")
                    this@ContactWayActivity.website = content.optString("website")
                    findViewById<TextView>(R.id.contact_way_phone).setText(this@ContactWayActivity.tel)
                    findViewById<TextView>(R.id.contact_way_email).setText(content.optString("email"))
                    findViewById<TextView>(R.id.contact_way_address).setText(content.optString("address"))
                    // The website is inserted into the contract_us_website format string.
                    findViewById<TextView>(R.id.contact_way_website).setText(String.format(getString(R.string.contract_us_website),this@ContactWayActivity.website))
                    }
                }

            })

    }

    override fun initData() {
        findViewById<TextView>(R.id.contact_way_online).setOnClickListener {
            GuideActivity.start(this@ContactWayActivity)
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        findViewById<TextView>(R.id.contact_way_phone).setOnClickListener {
            val call = Intent(
                Intent.ACTION_DIAL, Uri.parse("tel:${this.tel}")
            )
            call.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            this.startActivity(call)
        }
        findViewById<TextView>(R.id.contact_way_qq).setOnClickListener (NoOpClickListener.instance)

        var qq = findViewById<LinearLayout>(R.id.ll_customer_service)
        // Each of the four rows below follows one App flag: VISIBLE when true, GONE when false, so
        // hidden rows take no space.
        if (App.getInstance().showNews) {
            qq.setVisibility(View.VISIBLE)
        } else {
            qq.setVisibility(View.GONE)
        }
        var phone = findViewById<LinearLayout>(R.id.ll_phone)
        if (App.getInstance().showOpenAll) {
            phone.setVisibility(View.VISIBLE)
        } else {
            phone.setVisibility(View.GONE)
        }

        var address = findViewById<LinearLayout>(R.id.ll_address)
        if (App.getInstance().showClosedAll) {
            address.setVisibility(View.VISIBLE)
        } else {
            address.setVisibility(View.GONE)
        }

        var website = findViewById<LinearLayout>(R.id.ll_website)
        if (App.getInstance().keepAlive) {
            website.setVisibility(View.VISIBLE)
        } else {
            website.setVisibility(View.GONE)
        }

    }


    /**
     * Opens launchUrl if the package is installed, otherwise its store page; exceptions from
     * starting the activity are printed and not rethrown.
     */
    private fun initiateLINE(packageName: String, launchUrl: String) {
        if (!isClientInstalled(packageName)) {
            gotoMarket(packageName)
        } else {
            // This intent will help you to launch if the package is already installed
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl))
                startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun gotoMarket(packageName: String) {
        // Uses the market: scheme with the package id; there is no catch here, so a failing
        // startActivity propagates to the click handler.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun isClientInstalled(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package not found, which maps to
        // false.
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }
    /**
     * Any exception from parsing or starting the view intent, for example when no app can handle
     * it, is printed and dropped.
     */
    private fun openUrl(CompanyUrl: String) {
        try {
            // open the URL in Browser
            val url = Uri.parse(CompanyUrl)
            val intent = Intent(Intent.ACTION_VIEW, url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the store fallback when the client is missing; otherwise sends an explicit intent to
     * clientName inside packageName.
     */
    private fun initiateSkypeUri(packageName: String, clientName: String, tel: String) {
        // Make sure the Skype for Android client is installed.
        if (!isClientInstalled(packageName)) {
            gotoMarket(packageName)
            return
        }

        // Create the Intent from our Skype URI.
        val skypeUri = Intent(Intent.ACTION_VIEW, Uri.parse(tel))

        // Restrict the Intent to being handled by the Skype for Android client only.
        skypeUri.component = ComponentName(packageName, clientName)
        skypeUri.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Initiate the Intent.
        startActivity(skypeUri)
    }
}
