/*
 * Runs the startup screen: it asks VersionChecker for a remote configuration, copies the returned
 * JSON into shared fields of the App singleton and ShareConfig, then opens MainActivity. Control
 * passes from initData into the ResponseCallback listener; on a status of "0" the listener fills
 * App, calls the presenter's onConfigLoaded, then starts App services, the chart library and push
 * registration. onInitConfig, an override called from elsewhere, either starts
 * FxMobileTraderService directly or runs ProductService and the presenter's loadData.
 * onLoadSuccess requests missing runtime permissions before marking DataCache loaded and leaving.
 * A failed request or unparsable reply shows a dialog whose retry button repeats the same check,
 * and fetch and asyncfetch offer a separate blocking HTTP GET with a thread wrapper.
 */
package net.lannevio.copymaster

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.lannevio.chart.library.ChartManager
import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService
import net.lannevio.copymaster.activity.MainActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.WelcomeBaseActivity
import net.lannevio.copymaster.basic.WelcomeView
import net.lannevio.copymaster.helpers.ResponseCallback
import net.lannevio.copymaster.helpers.VersionChecker
import net.lannevio.copymaster.presenter.WelcomePresenter
import net.lannevio.copymaster.pushy.PushRegistrationTask
import net.lannevio.copymaster.common.config.ShareConfig
import org.apache.http.HttpResponse
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import org.apache.http.params.HttpParams
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class WelcomeActivity : WelcomeBaseActivity<WelcomePresenter>(), WelcomeView {

    /**
     * Runtime permissions that onLoadSuccess checks before leaving this screen; as declared the
     * array is empty, so that check loop has nothing to test and passes straight through.
     */
    private val permissions: Array<String> = arrayOf<String>()

    override fun createPresenter(): WelcomePresenter? {
        return WelcomePresenter(this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {
    }

    /**
     * Starts the configuration request and ties its outcome to onFunctionApiListener; the same key
     * and version string are used again by the retry button in showConnectionFailedDialog, so the
     * two call sites should be kept in step.
     */
    override fun initData() {
        val ver = VersionChecker.resolveKey("iK3FzVHZUfEqksFnQu49")
        VersionChecker.check(ver, "1.0", onFunctionApiListener)
    }

    /**
     * Shared by initData and the retry path, so every attempt feeds the same parsing and startup
     * sequence in onSuccess.
     */
    private val onFunctionApiListener = object : ResponseCallback<String>() {
        override fun onStart() {
            // Uses a non-null assertion, so this throws if the presenter has not been created by
            // the time the request starts.
            mvpPresenter!!.onRequestStart()
        }

        override fun onFailure(message: String) {
            showConnectionFailedDialog()
        }

        // Parses the reply and writes it into App and ShareConfig; nothing after the parse runs
        // unless Status is "0", and a bad parse or other status returns early so services are
        // never started on an unusable reply.
        override fun onSuccess(response: String) {
            println("onFunctionApiListener received ${response.length} chars")
            // An unparsable body is handled like a network failure: the retry dialog is shown and
            // the method returns before touching any shared state.
            val jsonObject = try {
                JSONObject(response)
            } catch (e: JSONException) {
                showConnectionFailedDialog()
                return
            }
            // optString turns any non-null value into text, so a numeric {"Status":0} and a string
            // {"Status":"0"} both match below; a missing Status gives an empty string and falls
            // into the else branch.
            val status = jsonObject.optString("Status")
            if (status == "0") {
                
                val connections = jsonObject.optJSONObject("Connections")
                println("connections:${connections?.length()}")
                val connection = connections?.optJSONObject("connection")
                // If either the Connections object or its connection entry is missing, no host or
                // flag is written, yet the code still falls through to onConfigLoaded and the
                // service start-up with whatever App already held.
                if (connections != null && connection != null) {
                    // optBoolean yields false when connect2MF is absent; this value later decides
                    // which branch onInitConfig takes.
                    App.getInstance().clearOnLogout = connection.optBoolean("connect2MF")
                    // optString stores an empty string, not null, for a missing key, so every host
                    // field below ends up as "" rather than keeping an older value when its key is
                    // absent.
                    App.getInstance().apiHosts = connection.optString("gateway_url")

                    // Each nested block is optional; when an object such as mt4 is missing, the
                    // App fields it would set are left as they were.
                    val mt4 = connection.optJSONObject("mt4")
                    if (mt4 != null) {
                        App.getInstance().webHosts = mt4.optString("live_url")
                        App.getInstance().tradeHosts = mt4.optString("demo_url")
                    }

                    val fxServer = connection.optJSONObject("fxServer")
                    if (fxServer != null) {
                        App.getInstance().primaryHosts = fxServer.optString("live")
                        App.getInstance().secondaryHosts = fxServer.optString("demo")
                    }

                    val chart = connection.optJSONObject("chart")
                    if (chart != null) {
                        App.getInstance().streamHosts = chart.optString("domain")
                        App.getInstance().chart_port = chart.optString("port")
                    }

                    val crm = connection.optJSONObject("crm")
                    if (crm != null) {
                        // The stored value is the two strings joined with no separator, so a
                        // domain "d" and reg_path "/r" give "d/r"; a missing part contributes ""
                        // and only the other part remains.
                        App.getInstance().serverHosts = crm.optString("domain") + crm.optString("reg_path")
                    }

                    val priceAgent = connection.optJSONObject("price_agent")
                    if (priceAgent != null) {
                        App.getInstance().mfHosts = priceAgent.optString("domain")
                        App.getInstance().webUrls = priceAgent.optString("port")
                        App.getInstance().demoHosts = priceAgent.optString("secret")
                    }

                    val platform = connection.optJSONObject("platform")
                    if (platform != null) {
                        App.getInstance().certHosts = platform.optString("domain")
                        App.getInstance().wsHosts = platform.optString("port")
                    }

                    val demo = connection.optJSONObject("demo")
                    if (demo != null) {
                        // Fills three fixed keys; an absent language entry is stored as an empty
                        // string rather than removed from the map.
                        App.getInstance().accountTypes["en"] = demo.optString("en")
                        App.getInstance().accountTypes["sc"] = demo.optString("sc")
                        App.getInstance().accountTypes["tc"] = demo.optString("tc")
                    }

                    // Holds two sub-objects, demo and live, copied into statusTypes and orderTypes
                    // respectively under the same three keys.
                    val forgot_password = connection.optJSONObject("forgot_password")
                    if (forgot_password != null) {
                        val forgot_demo = forgot_password.optJSONObject("demo")
                        if (forgot_demo != null) {
                            App.getInstance().statusTypes["en"] = forgot_demo.optString("en")
                            App.getInstance().statusTypes["sc"] = forgot_demo.optString("sc")
                            App.getInstance().statusTypes["tc"] = forgot_demo.optString("tc")
                        }

                        val forgot_live = forgot_password.optJSONObject("live")
                        if (forgot_live != null) {
                            App.getInstance().orderTypes["en"] = forgot_live.optString("en")
                            App.getInstance().orderTypes["sc"] = forgot_live.optString("sc")
                            App.getInstance().orderTypes["tc"] = forgot_live.optString("tc")
                        }
                    }

                    // Read from the outer Connections object, not from the connection entry the
                    // blocks above use, so its position in the reply differs from theirs.
                    val app_id = connections.optJSONObject("app_id")
                    if (app_id != null) {
                        App.getInstance().clientId = app_id.optString("agora")
                        val share = app_id.optJSONObject("share")
                        // Each provider block writes an id and key pair straight into static
                        // ShareConfig fields, which stay set for the rest of the process.
                        if (share != null) {
                            val qq = share.optJSONObject("qq")
                            if (qq != null) {
                                ShareConfig.qqId = qq.optString("id")
                                ShareConfig.qqKey = qq.optString("key")
                            }

                            val wechat = share.optJSONObject("wechat")
                            if (wechat != null) {
                                ShareConfig.wechatId = wechat.optString("id")
                                ShareConfig.wechatKey = wechat.optString("key")
                            }

                            val sina = share.optJSONObject("sina")
                            if (sina != null) {
                                ShareConfig.sinaId = sina.optString("id")
                                ShareConfig.sinaKey = sina.optString("key")
                            }
                        }
                    }

                    val modules = connections.optJSONObject("modules")
                    // Without a modules object every App flag below keeps its previous value; with
                    // one, each absent key takes the default given in its optBoolean call.
                    if (modules != null) {
                        // Every flag defaults to true except ENABLE_MULTI_ASSET,
                        // IS_CONNECT_MA_FXSERVER, ENABLE_DISPLAY_EXTRA_POLICY and
                        // ENABLE_DISPLAY_WEBSITE, which default to false, so a reply that omits a
                        // key turns those four off and the rest on.
                        val ENABLE_DASHBOARD = modules.optBoolean("ENABLE_DASHBOARD", true)
                        val ENABLE_GROUP_CHAT = modules.optBoolean("ENABLE_GROUP_CHAT", true)
                        val ENABLE_SOCIAL = modules.optBoolean("ENABLE_SOCIAL", true)
                        val ENABLE_LIVE_STREAMING = modules.optBoolean("ENABLE_LIVE_STREAMING", true)
                        val ENABLE_COPY_TRADE = modules.optBoolean("ENABLE_COPY_TRADE", true)
                        val ENABLE_TRADE = modules.optBoolean("ENABLE_TRADE", true)
                        val ENABLE_TRADE_TAB = modules.optBoolean("ENABLE_TRADE_TAB", true)
                        val ENABLE_OPEN_ACCOUNT = modules.optBoolean("ENABLE_OPEN_ACCOUNT", true)
                        val ENABLE_MARGIN_INOUT = modules.optBoolean("ENABLE_MARGIN_INOUT", true)
                        val ENABLE_QUOTE = modules.optBoolean("ENABLE_QUOTE", true)
                        val ENABLE_PROMOTION = modules.optBoolean("ENABLE_PROMOTION", true)
                        val ENABLE_EXPERT = modules.optBoolean("ENABLE_EXPERT", true)

                        val ENABLE_ECON_NEWS = modules.optBoolean("ENABLE_ECON_NEWS", true)
                        val ENABLE_CUSTOMER_SERVICE = modules.optBoolean("ENABLE_CUSTOMER_SERVICE", true)
                        val ENABLE_MASTER_RECOMMENDED = modules.optBoolean("ENABLE_MASTER_RECOMMENDED", true)
                        val ENABLE_MASTER_RECOMMENDED_COMMENTARY = modules.optBoolean("ENABLE_MASTER_RECOMMENDED_COMMENTARY", true)
                        val ENABLE_MASTER_RECOMMENDED_VIDEO = modules.optBoolean("ENABLE_MASTER_RECOMMENDED_VIDEO", true)
                        val ENABLE_MASTER_RECOMMENDED_COMMENTARY_COMMENT = modules.optBoolean("ENABLE_MASTER_RECOMMENDED_COMMENTARY_COMMENT", true)
                        val ENABLE_MASTER_BEGINNER_GUIDE = modules.optBoolean("ENABLE_MASTER_BEGINNER_GUIDE", true)
                        val ENABLE_LATEST_PROMOTION = modules.optBoolean("ENABLE_LATEST_PROMOTION", true)
                        val ENABLE_TRADE_ORDER_CHART = modules.optBoolean("ENABLE_TRADE_ORDER_CHART", true)
                        val ENABLE_TRADE_MORE = modules.optBoolean("ENABLE_TRADE_MORE", true)
                        val ENABLE_TRADE_PROFIT = modules.optBoolean("ENABLE_TRADE_PROFIT", true)
                        val ENABLE_TRADE_TAX = modules.optBoolean("ENABLE_TRADE_TAX", true)
                        val ENABLE_TRADE_COMMISSION = modules.optBoolean("ENABLE_TRADE_COMMISSION", true)
                        val ENABLE_LISTED_TRADER_REQUIREMENT = modules.optBoolean("ENABLE_LISTED_TRADER_REQUIREMENT", true)
                        val ENABLE_LISTED_SUBSCRIBER_COUNT = modules.optBoolean("ENABLE_LISTED_SUBSCRIBER_COUNT", true)
                        val ENABLE_LISTED_AVERAGE_HOLDING_HOURS = modules.optBoolean("ENABLE_LISTED_AVERAGE_HOLDING_HOURS", true)
                        val ENABLE_LISTED_TRADING_WEEKS = modules.optBoolean("ENABLE_LISTED_TRADING_WEEKS", true)
                        val ENABLE_LISTED_SUBSCRIBE_FOLLOWER = modules.optBoolean("ENABLE_LISTED_SUBSCRIBE_FOLLOWER", true)

                        val ENABLE_LIVE_BROADCAST_ARCHIVES = modules.optBoolean("ENABLE_LIVE_BROADCAST_ARCHIVES", true)
                        val ENABLE_ME_STRATEGY = modules.optBoolean("ENABLE_ME_STRATEGY", true)
                        val ENABLE_ME_FAVORITES = modules.optBoolean("ENABLE_ME_FAVORITES", true)
                        val ENABLE_ME_NOTIFICATION = modules.optBoolean("ENABLE_ME_NOTIFICATION", true)
                        val ENABLE_ME_DEMO_LOGIN = modules.optBoolean("ENABLE_ME_DEMO_LOGIN", true)
                        val ENABLE_ME_OPEN_REAL_ACCOUNT = modules.optBoolean("ENABLE_ME_OPEN_REAL_ACCOUNT", true)
                        val ENABLE_ME_OPEN_DEMO_ACCOUNT = modules.optBoolean("ENABLE_ME_OPEN_DEMO_ACCOUNT", true)

                        val IS_GREEN_UP = modules.optBoolean("IS_GREEN_UP", true)
                        val ALLOW_TRADE = modules.optBoolean("ALLOW_TRADE", true)

                        val ENABLE_TRANSACTION_STATUS_HISTORY = modules.optBoolean("ENABLE_TRANSACTION_STATUS_HISTORY", true)
                        val ENABLE_POSITION_SUMMARY = modules.optBoolean("ENABLE_POSITION_SUMMARY", true)
                        val ENABLE_EXECUTED_ORDER_HISTORY = modules.optBoolean("ENABLE_EXECUTED_ORDER_HISTORY", true)

                        val ENABLE_ONLINE_STATEMENT = modules.optBoolean("ENABLE_ONLINE_STATEMENT", true)
                        val ENABLE_FORGOT_PASSWORD = modules.optBoolean("ENABLE_FORGOT_PASSWORD", true)

                        // Read as an object rather than a flag; its entries are copied key by key
                        // once the plain flags are stored.
                        val GOOD_TILL_TYPE = modules.optJSONObject("GOOD_TILL_TYPE")

                        val ENABLE_LIQUIDATION_ALL = modules.optBoolean("ENABLE_LIQUIDATION_ALL", true)
                        val ENABLE_MULTI_ASSET = modules.optBoolean("ENABLE_MULTI_ASSET", false)

                        val IS_CONNECT_MA_FXSERVER = modules.optBoolean("IS_CONNECT_MA_FXSERVER", false)

                        val IS_CONNECT_EMCLIENT = modules.optBoolean("IS_CONNECT_EMCLIENT", true)
                        val ENABLE_DISPLAY_PHONE = modules.optBoolean("ENABLE_DISPLAY_PHONE", true)
                        val ENABLE_DISPLAY_ADDRESS = modules.optBoolean("ENABLE_DISPLAY_ADDRESS", true)
                        val ENABLE_DISPLAY_EXTRA_POLICY = modules.optBoolean("ENABLE_DISPLAY_EXTRA_POLICY", false)
                        val ENABLE_DISPLAY_WEBSITE = modules.optBoolean("ENABLE_DISPLAY_WEBSITE", false)

                        // The App field names differ from the JSON keys, so these assignments are
                        // the only record of which key drives which field; renaming a key means
                        // changing both the read above and its assignment here.
                        App.getInstance().showChart = ENABLE_DASHBOARD
                        App.getInstance().showNews = ENABLE_ECON_NEWS
                        App.getInstance().showAlerts = ENABLE_GROUP_CHAT
                        App.getInstance().showHistory = ENABLE_CUSTOMER_SERVICE
                        App.getInstance().showPositions = ENABLE_MASTER_RECOMMENDED
                        App.getInstance().showOrders = ENABLE_MASTER_RECOMMENDED_COMMENTARY
                        App.getInstance().showAccount = ENABLE_MASTER_RECOMMENDED_VIDEO
                        App.getInstance().showQuotes = ENABLE_MASTER_RECOMMENDED_COMMENTARY_COMMENT
                        App.getInstance().showSettings = ENABLE_MASTER_BEGINNER_GUIDE
                        App.getInstance().showTrade = ENABLE_LATEST_PROMOTION
                        App.getInstance().showSpread = ENABLE_TRADE_ORDER_CHART
                        App.getInstance().showSwap = ENABLE_TRADE_MORE
                        App.getInstance().showCommission = ENABLE_TRADE_PROFIT
                        App.getInstance().showMargin = ENABLE_TRADE_TAX
                        App.getInstance().showEquity = ENABLE_TRADE_COMMISSION
                        App.getInstance().showDepth = ENABLE_LISTED_TRADER_REQUIREMENT
                        App.getInstance().showProfit = ENABLE_LISTED_SUBSCRIBER_COUNT
                        App.getInstance().showBalance = ENABLE_LISTED_AVERAGE_HOLDING_HOURS
                        App.getInstance().showFreeMargin = ENABLE_LISTED_TRADING_WEEKS
                        App.getInstance().showLocation = ENABLE_LISTED_SUBSCRIBE_FOLLOWER
                        App.getInstance().showLogs = ENABLE_LIVE_BROADCAST_ARCHIVES
                        App.getInstance().showRate = ENABLE_ME_STRATEGY
                        App.getInstance().showPush = ENABLE_ME_FAVORITES
                        App.getInstance().showSound = ENABLE_ME_NOTIFICATION
                        App.getInstance().showBadge = ENABLE_ME_DEMO_LOGIN
                        App.getInstance().showVibrate = ENABLE_ME_OPEN_REAL_ACCOUNT
                        App.getInstance().showMarginLevel = ENABLE_ME_OPEN_DEMO_ACCOUNT
                        App.getInstance().autoSync = IS_GREEN_UP
                        App.getInstance().reconnectChat = ENABLE_COPY_TRADE
                        App.getInstance().confirmOrders = ENABLE_TRADE
                        App.getInstance().allowPartialFill = ENABLE_TRADE_TAB
                        App.getInstance().allowLimitOrder = ALLOW_TRADE
                        App.getInstance().showWatchlist = ENABLE_SOCIAL
                        App.getInstance().showLiveStreaming = ENABLE_LIVE_STREAMING
                        App.getInstance().showOpenAll = ENABLE_OPEN_ACCOUNT
                        App.getInstance().showClosedAll = ENABLE_MARGIN_INOUT
                        App.getInstance().showQuote = ENABLE_QUOTE
                        App.getInstance().showNotice = ENABLE_PROMOTION
                        App.getInstance().showTutorial = ENABLE_EXPERT
                        App.getInstance().showEconNewsDummy = ENABLE_TRANSACTION_STATUS_HISTORY
                        App.getInstance().showPositionSummary = ENABLE_POSITION_SUMMARY
                        App.getInstance().showExecutedOrders = ENABLE_EXECUTED_ORDER_HISTORY
                        App.getInstance().showOnlineStatement = ENABLE_ONLINE_STATEMENT
                        App.getInstance().showForgotPassword = ENABLE_FORGOT_PASSWORD
                        App.getInstance().showLiquidationAll = ENABLE_LIQUIDATION_ALL
                        App.getInstance().enableMultiAsset = ENABLE_MULTI_ASSET
                        App.getInstance().isConnectMaFxserver = IS_CONNECT_MA_FXSERVER
                        App.getInstance().isConnectEmclient = IS_CONNECT_EMCLIENT
                        App.getInstance().showDisplayPhone = ENABLE_DISPLAY_PHONE
                        App.getInstance().showDisplayAddress = ENABLE_DISPLAY_ADDRESS
                        App.getInstance().showDisplayExtraPolicy = ENABLE_DISPLAY_EXTRA_POLICY
                        App.getInstance().showDisplayWebsite = ENABLE_DISPLAY_WEBSITE

                        // Copies only entries whose value is a JSON boolean; a value such as the
                        // string "true" or the number 1 is skipped, and keys missing from the
                        // reply leave any earlier timeInForceFlags entry untouched.
                        if (GOOD_TILL_TYPE != null) {
                            for (it in GOOD_TILL_TYPE.keys()) {
                                // get cannot throw here because each key comes from the object's
                                // own key iterator.
                                if (GOOD_TILL_TYPE.get(it) is Boolean) {
                                    App.getInstance().timeInForceFlags[it] = GOOD_TILL_TYPE.optBoolean(it)
                                }
                            }
                        }
                    }
                }

            } else {

                // Any Status other than "0" shows this dialog and returns, so the presenter,
                // services, chart library and push registration are not started; both buttons only
                // close the dialog.
                val dialogBuilder = AlertDialog.Builder(this@WelcomeActivity)
                dialogBuilder.setTitle("Version Updated")
                dialogBuilder.setMessage("Redirect to store?")
                dialogBuilder.setPositiveButton(android.R.string.yes) { _, _ -> }
                dialogBuilder.setNegativeButton(android.R.string.no) { _, _ -> }
                dialogBuilder.show()
                return
            }
            // Runs only after every shared field above has been written, so the presenter and the
            // App calls below see the new hosts and flags.
            mvpPresenter?.onConfigLoaded()

            App.getInstance().initServices()
            App.getInstance().switchServer()

            ChartManager.init(this@WelcomeActivity)
            // Push registration is the last step and runs only on the successful path.
            PushRegistrationTask(this@WelcomeActivity).execute()

        }
    }

    /**
     * When the activity is launched from the home screen into a task that already holds other
     * activities, it closes itself so the existing task is shown instead of running start-up a
     * second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isTaskRoot()) {
            val intent = getIntent()
            val action = intent.getAction()
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish()
                return
            }
        }
    }

    /**
     * Back presses are ignored, so the user cannot leave while start-up is still running.
     */
    override fun onBackPressed() {}

    /**
     * Asks ActivityManager for running services with no upper limit and returns true on the first
     * entry that matches, or false when the list holds no match.
     */
    private fun isServiceRunning(): Boolean {
        var isRun = false
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        println("isServiceRunning running services: " + activityManager.getRunningServices(Integer.MAX_VALUE).size)
        for (info in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            // A service counts as running only when its class is the trader service and its
            // package is this app's own package.
            if (FxMobileTraderService::class.java.name == info.service.className) {
                if (info.service.packageName == packageName) {
                    isRun = true
                    break
                }
            }
        }
        return isRun
    }

    /**
     * Branches on clearOnLogout, which the listener sets from connect2MF: when true it starts
     * FxMobileTraderService only if isServiceRunning reports it absent, so a second start is
     * avoided, and then moves on at once; when false it starts ProductService and leaves the next
     * step to the presenter's loadData.
     */
    public override fun onInitConfig() {
        if (App.getInstance().clearOnLogout) {
            if (!isServiceRunning()) {
                val service = Intent(this, FxMobileTraderService::class.java)
                this.startService(service)
            }
            onLoadSuccess()
        } else {
            ProductService.start(this)
            mvpPresenter?.loadData()
        }
    }

    /**
     * Callback for asyncfetch; it also receives the string "-1" when the fetch throws, so callers
     * have to tell that apart from a real body.
     */
    interface OnFetchCompleteListener {
        fun onSuccess(result: String?)
    }

    /**
     * Starts a new thread for each call and runs fetch on it; with an activity the result is
     * delivered on that activity's UI thread, without one it is delivered on the worker thread
     * itself.
     */
    fun asyncfetch(activity: Activity?, url: String?, listener: OnFetchCompleteListener) {
        Thread(object : Runnable {
            var result: String? = null

            override fun run() {
                try {
                    result = fetch(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception, including a timeout from fetch, is turned into "-1" so the
                    // listener is always called exactly once.
                    result = "-1"
                }

                if (activity != null)
                    activity.runOnUiThread { listener.onSuccess(result) }
                else
                    listener.onSuccess(result)
            }
        }).start()
    }

    /** 直接通过网络地址获取文本信息 */
    @Throws(Exception::class)
    fun fetch(path: String?): String? {
        // A new client is created per call and shut down in the outer finally, so no connection is
        // reused between fetches.
        val httpClient: HttpClient = DefaultHttpClient()
        val params: HttpParams = httpClient.params
        //连接超时
        HttpConnectionParams.setConnectionTimeout(params, 10000)
        //读取超时
        HttpConnectionParams.setSoTimeout(params, 10000)
        // Exceptions from execute or reading propagate to the caller; asyncfetch is the place that
        // turns them into a result.
        val request = HttpGet(path)
        return try {
            val response: HttpResponse = httpClient.execute(request)
            val inputStream = response.entity.content
            try {
                val bufReader = BufferedReader(InputStreamReader(inputStream))
                val buffer = StringBuilder()
                var line: String
                while (true) {
                    // readLine strips line terminators, so lines are joined with nothing between
                    // them: a body "a\nb" comes back as "ab".
                    line = bufReader.readLine() ?: break
                    buffer.append(line)
                }

                buffer.toString()
            } finally {
                // Closes the stream even when reading fails, before the outer finally shuts the
                // client's connection manager down.
                inputStream.close()
            }
        } finally {
            httpClient.connectionManager.shutdown()
        }
    }

    /**
     * From Android M on, checks each listed permission and, at the first one not granted, requests
     * the whole array under code 100 and returns; onRequestPermissionsResult then calls this
     * method again, which re-checks before marking DataCache loaded and replacing this screen with
     * MainActivity.
     */
    override fun onLoadSuccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (permission in permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 100)
                    return
                }
            }
        }

        DataCache.setLoaded(true)
        // finish follows startActivity so this screen is removed from the back stack and back from
        // MainActivity does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-enters onLoadSuccess for code 100 without reading grantResults, so the next pass
        // depends only on the fresh checkSelfPermission calls.
        if (requestCode == 100) {
            onLoadSuccess()
        }
    }

    /**
     * Shown for network failures and for replies that cannot be parsed as JSON; the retry button
     * sends the same request with the same listener, so a success then continues through the
     * normal onSuccess path.
     */
    override fun showConnectionFailedDialog() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(getString(net.lannevio.marketmaster.appdemo2.R.string.tips_server_error_title))
        alert.setMessage(getString(net.lannevio.marketmaster.appdemo2.R.string.tips_server_error_content))
        alert.setPositiveButton(getString(net.lannevio.marketmaster.appdemo2.R.string.tips_server_error_retry)) { dialog, which ->
            val ver = VersionChecker.resolveKey("iK3FzVHZUfEqksFnQu49")
            VersionChecker.check(ver, "1.0", onFunctionApiListener)
        }
        alert.show()
    }
}
