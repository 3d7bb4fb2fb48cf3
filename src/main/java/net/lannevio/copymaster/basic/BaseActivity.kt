/*
 * Gives screens a common base that runs setup in a fixed lifecycle order, binds to a background
 * service through Messengers and reacts to numbered MessageEvents posted on EventBus. Subclasses
 * supply the layout id, initView and initData, and onCreate registers for events before anything
 * else runs. The event handler drives connection recovery. A signed-in user is logged in again
 * through the service. A guest falls back to the guest price feed, which fetches the product list
 * on a worker thread and rebuilds the product repository and quote list. The service Messenger and
 * the bound flag live in the companion object, so every instance shares them.
 */
package net.lannevio.copymaster.basic

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.BufferedReader
import java.io.InputStreamReader
import net.lannevio.copymaster.MFConnection.service.FxMobileTraderService
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.WelcomeActivity
import net.lannevio.copymaster.activity.BaseActivity2
import net.lannevio.copymaster.activity.LogInActivity
import net.lannevio.copymaster.connection.state.ConnectionStateHelper
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.chat.dialog.LoginPointDialog
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.copymaster.widget.dialog.LoadingDialog
import net.lannevio.copymaster.widget.dialog.TimeoutDialog
import net.lannevio.marketmaster.appdemo2.R
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpConnectionParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements ServiceConnection itself, so passing this to bindService routes onServiceConnected
 * and onServiceDisconnected back to the activity.
 */
abstract class BaseActivity : BaseActivity2(), ServiceConnection {
    /**
     * Built lazily, on first use, once the activity exists; each activity instance has its own
     * loading and timeout dialog.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }
    private val timeoutDialog by lazy { TimeoutDialog(this) }
    /**
     * Cached so that event 71 builds the dialog only once per activity and later events reuse that
     * instance instead of stacking new ones.
     */
    private var loginPointDialogCopy: LoginPointDialog? = null

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    /**
     * Runs from onCreate before super.onCreate. The isRegistered check matters because greenrobot
     * EventBus throws if the same subscriber registers twice. Subclasses that override this must
     * call super, or they receive no events.
     */
    open fun initialize() {
        EventBus.getDefault().apply {
            if (this?.isRegistered(this@BaseActivity) == false)
                this.register(this@BaseActivity)
        }
    }

    /**
     * Delivered on the main thread, which the branches need because they show dialogs and start
     * activities; codes not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMessage(data: MessageEvent<*>) {
        when (data.code) {
            // Both codes end a login attempt: loggingIn is cleared and the loading dialog hidden,
            // and when clearOnLogout is set a connection check is started first.
            65, 85 -> {
                if (App.getInstance().clearOnLogout) {
                    App.getInstance().startConnectionCheck(this)
                }

                App.getInstance().loggingIn = false
                hideLoadingDialog()
            }

            164 -> {
                // Shown only while the app is in the foreground; the isShowing check stops
                // repeated events from calling show again.
                if (!App.getInstance().isInBackground() && !timeoutDialog.isShowing) {
                    timeoutDialog.show()
                }
            }

            // NOTIFY_RECONNECT_MF
            69 -> {
                // For this code msg must be a Boolean or the cast throws; onServiceConnected posts
                // false.
                val isReConnectPriceAgent = data.msg as Boolean
                val isLogin = App.getInstance().isLoggedIn
                val bReconnecting = App.getInstance().notifyOnConnect
                val isRunningInBackground = App.getInstance().isInBackground()

                Logger.log("NOTIFY_RECONNECT_MF isLogin $isLogin bReconnecting $bReconnecting isRunningInBackground $isRunningInBackground")
                // Three outcomes. A logged-in user in the foreground with no reconnect under way
                // is logged in again through the service. A guest in the foreground goes through
                // event 67. In the background nothing happens. Setting notifyOnConnect before
                // login makes a second 69 that arrives meanwhile skip this branch.
                if (App.getInstance().isLoggedIn && !App.getInstance().notifyOnConnect
                    && !App.getInstance().isInBackground()
                ) {
                    println("debug NOTIFY_RECONNECT_MF")
                    Logger.log("NOTIFY_RECONNECT_MF login reconnect ")

                    App.getInstance().mfConnected = false
                    App.getInstance().notifyOnConnect = true
                    App.getInstance().reloginPending = false
                    ServiceRequester(mService, mServiceMessengerHandler)
                        .login(
                            App.getInstance().clientSecret,
                            App.getInstance().tokenUrl,
                            null,
                            "1",
                            App.getInstance().retryCount
                        )
                } else if (!App.getInstance().isLoggedIn && !App.getInstance().isInBackground()) {
                    Logger.log("NOTIFY_RECONNECT_MF guest reconnect $isReConnectPriceAgent")

                    // Dropping the push service and clearing guestPriceConnected matters because
                    // the 67 handler returns early while that flag is true, so the guest feed
                    // really reconnects.
                    if (isReConnectPriceAgent) {
                        App.getInstance().guestPriceConnected = false
                        val service = App.getInstance().pushService
                        service?.close()
                    }
                    // Posted through EventBus, so every registered activity receives 67; the
                    // autoLogin guard there lets only the first one start a fetch.
                    EventBus.getDefault().post(MessageEvent(67, ""))
                }
            }

            68 -> {
                // Only sends a heartbeat; the 70 branch posts this code for a guest when the price
                // agent is not to be reconnected.
                ServiceRequester(mService, mServiceMessengerHandler).sendHeartbeat()
            }

            // NOTIFY_DISCONNECT_MF
            70 -> {
                Logger.log("NOTIFY_DISCONNECT_MF ")
                // The Boolean decides the path. Logged in and true: log out and open the login
                // screen. Logged in and false: mark reloginPending. In both cases the service is
                // asked to reconnect. As a guest, true posts 67 for the guest feed and false posts
                // 68 for a heartbeat.
                val isReConnectPriceAgent = data.msg as Boolean
                val isLogin = App.getInstance().isLoggedIn
                Logger.log("NOTIFY_DISCONNECT_MF isReConnectPriceAgent $isReConnectPriceAgent isLogin $isLogin")
                // Connection state is reset on every disconnect, whichever branch follows.
                ConnectionStateHelper.reset()
                if (App.getInstance().isLoggedIn) {
                    if (isReConnectPriceAgent) {
                        App.getInstance().doLogout(false)
                        startActivity(Intent(this, LogInActivity::class.java))
                    } else {
                        App.getInstance().reloginPending = true
                    }
                    ServiceRequester(mService, mServiceMessengerHandler)
                        .requestReconnect(isReConnectPriceAgent)
                } else {
                    if (isReConnectPriceAgent)
                        EventBus.getDefault().post(MessageEvent(67, ""))
                    else
                        EventBus.getDefault().post(MessageEvent(68, ""))
                }
            }

            // NOTIFY_CONNECTION_GUEST_PRICEAGENT
            67 -> {
                val isGuestPriceConnected = App.getInstance().guestPriceConnected
                val isGuestPriceConnecting = App.getInstance().autoLogin
                Logger.log(
                    "[log] NOTIFY_CONNECTION_GUEST_PRICEAGENT  " +
                            "isGuestPriceConnected $isGuestPriceConnected " +
                            "isGuestPriceConnecting $isGuestPriceConnecting " +
                            "isLogin ${App.getInstance().isLoggedIn}"
                )

                // Skips when a guest feed is already up, a fetch is in progress, the user is
                // signed in or the app is in the background. autoLogin serves as the in-progress
                // flag: it is set before the fetch and cleared on every outcome of onSuccess.
                if (App.getInstance().guestPriceConnected || App.getInstance().autoLogin
                    || App.getInstance().isLoggedIn || App.getInstance().isInBackground()
                )
                    return
                App.getInstance().autoLogin = true
                QuoteManager.getInstance().start()

                // With a null activity the listener runs on the fetch worker thread, so the
                // parsing, repository writes and quote list changes below all happen off the main
                // thread.
                asyncfetch(null, App.getInstance().productListUrl, object : WelcomeActivity.OnFetchCompleteListener {
                    override fun onSuccess(result: String?) {
                        Logger.log("[log] NOTIFY_CONNECTION_GUEST_PRICEAGENT result ${result!!}")
                        // "-1" is what asyncfetch hands over when fetch throws; any other text is
                        // parsed as JSON with a "data" array.
                        if (result != "-1") {
                            try {
                                val jsonObject = JSONObject(result)
                                val array = jsonObject.getJSONArray("data")
                                // Shadows the response string. Each entry is a fixed-order array:
                                // quoteName, chartCode, url, name, nameEn, nameTc, isDefault.
                                val result: MutableList<Array<String?>> = ArrayList()
                                var chartcode: String?
                                var price_symbol: String?
                                var seriescode: String?
                                var name: String?
                                var nameEn: String?
                                var name_zh: String?
                                var isdefault: Int
                                var o: JSONObject?
                                var i = 0
                                val size = array.length()
                                while (i < size) {
                                    o = array.getJSONObject(i)
                                    chartcode = if (o.isNull("chartCode")) null else o.getString("chartCode")
                                    price_symbol = if (o.isNull("quoteName")) null else o.getString("quoteName")
                                    name = if (o.isNull("name")) null else o.getString("name")
                                    nameEn = if (o.isNull("nameEn")) null else o.getString("nameEn")
                                    name_zh = if (o.isNull("nameTc")) null else o.getString("nameTc")
                                    seriescode = if (o.isNull("url")) null else o.getString("url")
                                    // A missing isDefault counts as 1.
                                    isdefault = if (o.isNull("isDefault")) 1 else o.getInt("isDefault")
                                    // Entries without quoteName are dropped; the other fields may
                                    // stay null.
                                    if (price_symbol != null) {
                                        result.add(
                                            arrayOf(
                                                price_symbol,
                                                chartcode,
                                                seriescode,
                                                name,
                                                nameEn,
                                                name_zh,
                                                isdefault.toString()
                                            )
                                        )
                                    }
                                    i++
                                }
                                // Cleared only after parsing succeeded, so a JSON error leaves the
                                // old products in place, while an empty "data" array leaves none.
                                ProductRepository.clear()
                                val guestPriceProducts = mutableListOf<Product>()
                                if (result.size > 0) {
                                    for (item in result) {
                                        // Example: ["Q","C","S","n","nE","nT","0"] becomes
                                        // Product("Q","Q","n","nE","nT","C","S",true,0,0L,0,null).
                                        // The size check always passes, because every array here
                                        // has seven elements.
                                        guestPriceProducts.add(
                                            Product(
                                                item[0],
                                                item[0],
                                                item[3],
                                                item[4],
                                                item[5],
                                                item[1],
                                                item[2],
                                                true,
                                                if (item.size >= 7) item[6]!!.toInt() else 1,
                                                0L,
                                                0,
                                                null
                                            )
                                        )
                                        // These maps are keyed by quote name, so a later duplicate
                                        // overwrites an earlier one, while quoteList keeps each
                                        // symbol once.
                                        App.getInstance().symbolNames[item[0]] = item[1]
                                        App.getInstance().symbolCodes[item[0]] =
                                            item[2]
                                        if (!QuoteManager.getInstance()
                                                .quoteList.contains(item[0])
                                        ) {
                                            QuoteManager.getInstance().quoteList.add(item[0])
                                        }
                                    }
                                }
                                Logger.log("[log] quoteList " + QuoteManager.getInstance().quoteList)

                                ProductRepository.saveProducts(guestPriceProducts.toList())

                                // The keep-alive is sent only after a successful parse and save.
                                ServiceRequester(mService, mServiceMessengerHandler)
                                    .sendKeepAlive()
                                App.getInstance().autoLogin = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                App.getInstance().autoLogin = false
                            }
                        } else {
                            // Advances the host index and posts 67 again at once. autoLogin is
                            // cleared first so the guard lets the retry through; this code adds no
                            // count or delay between retries.
                            App.getInstance().incrementHostIndex()
                            App.getInstance().autoLogin = false
                            EventBus.getDefault().post(MessageEvent(67, ""))
                        }
                    }
                })
            }

            71 -> {
                // Marks dirty and shows the dialog unless it is already showing or a reconnect is
                // under way, recording it in chatRooms. Logout and the price agent reconnect
                // happen whether or not the dialog was shown.
                App.getInstance().dirty = true
                if (loginPointDialogCopy == null) {
                    // The showFinish result is read only when the dialog is first built; the
                    // cached dialog keeps that value.
                    val finish = showFinish()
                    Log.e("chat", "showFinish=" + finish)
                    loginPointDialogCopy = LoginPointDialog(this, finish)
                }
                val loginPointDialog = loginPointDialogCopy!!
                if (loginPointDialog.isShowing || App.getInstance().notifyOnConnect) {
                } else {
                    loginPointDialog.show()
                    App.getInstance().chatRooms.add(loginPointDialog)
                }

                App.getInstance().doLogout(false)
                ServiceRequester(mService, mServiceMessengerHandler).reconnectPriceAgent()
            }

            72 -> {
                // Same logout and price agent reconnect as code 71, without the dialog.
                App.getInstance().doLogout(false)
                ServiceRequester(mService, mServiceMessengerHandler).reconnectPriceAgent()
            }
        }
    }

    fun openAlbum(requestCode: Int) {
        // On API 23 and above, a missing WRITE_EXTERNAL_STORAGE grant triggers a request with code
        // 100 and returns without opening the picker; the caller must call again after the grant.
        // The picked image arrives in onActivityResult under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mPermissionList = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            for (i in mPermissionList.indices) {
                if (checkSelfPermission(mPermissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mPermissionList, 100)
                    return
                }
            }
        }
        val albumIntent = Intent(Intent.ACTION_PICK)
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(albumIntent, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale and EventBus registration come before super.onCreate, and setContentView before
        // initView so views can be looked up. initData runs in onStart, so data reloads every time
        // the screen becomes visible.
        LocaleUtils.applyLocale(this)
        initialize()
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }

    override fun onStart() {
        super.onStart()
        initData()
    }

    override fun onResume() {
        super.onResume()
        hideNotch()
        // With clearOnLogout the service is bound, which doBindService skips when already bound.
        // Otherwise the timeout dialog is hidden once ProductService is ready. The locale is
        // reapplied on every resume.
        if (App.getInstance().clearOnLogout) {
            doBindService()
        } else {
            if (ProductService.isReady) {
                if (timeoutDialog.isShowing)
                    timeoutDialog.hide()
            }
        }

        LocaleUtils.applyLocale(this)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so a destroyed activity gets no further events; the
        // service is not unbound here.
        EventBus.getDefault().apply {
            if (this?.isRegistered(this@BaseActivity) == true)
                this.unregister(this@BaseActivity)
        }
        super.onDestroy()
    }

    private fun hideNotch() {
        // Shrinks the top bar when the system setting force_black is on
        val topBarNav = findViewById<View>(R.id.top_bar_nav)
        // Layouts without top_bar_nav are untouched; the setting defaults to 0 when absent, so
        // only a value of 1 sets the bar to 40dp and black.
        if (topBarNav != null) {
            val global = Settings.Global.getInt(contentResolver, "force_black", 0)
            if (global == 1) {
                val layoutParams = topBarNav.layoutParams
                layoutParams.height = DisplayUtils.dp2px(40f)
                topBarNav.layoutParams = layoutParams
                topBarNav.setBackgroundColor(Color.BLACK)
            }
        }
    }

    open fun doBindService() {
        // mBound is shared through the companion, so once any activity has bound, later activities
        // skip bindService and use the shared mService.
        if (!mBound)
            bindService(
                Intent(this, FxMobileTraderService::class.java),
                this,
                BIND_AUTO_CREATE
            )
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        Log.e("Base", "onServiceConnected \u7ed1\u5b9a\u670d\u52a1\u6210\u529f ======================== ")
        // Stores the Messenger in the shared companion field and marks the service bound, then
        // registers with it and posts 69 with false, which runs the reconnect logic without
        // dropping the push service.
        mService = Messenger(binder)
        mBound = true
        try {
            val data = Bundle()
            // extras is null when the activity started without any; the empty Bundle then makes
            // requestlogin default to true.
            val oldBundle = intent.extras ?: Bundle()
            data.putBoolean("islogin", true)
            data.putBoolean("requestlogin", oldBundle.getBoolean("requestlogin", true))
            // 0 registers this activity with the service
            val message = Message.obtain(handler, 0)
            message.data = data
            message.replyTo = mServiceMessengerHandler
            // A failing send is caught and printed, and 69 is still posted afterwards.
            mService!!.send(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Logger.log("NOTIFY_RECONNECT_MF 2")
        EventBus.getDefault().post(MessageEvent(69, false))
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // mBound is left true, so doBindService will not bind again after this.
        mService = null
    }

    /**
     * Service replies arrive here; what 0 is accepted with no action and other codes are ignored.
     */
    class ServiceMessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {}
            }
        }
    }

    /**
     * Shared by every BaseActivity instance for the life of the process; the replyTo Messenger
     * wraps the single handler.
     */
    companion object {
        var mService: Messenger? = null
        var mBound: Boolean = false
        var handler = ServiceMessageHandler()
        var mServiceMessengerHandler = Messenger(handler)
    }

    fun showLoadingDialog() {
        showLoadingDialog(true)
    }

    /**
     * The isShowing check keeps one show call at a time; the no-argument overload passes true for
     * isAutoClose.
     */
    fun showLoadingDialog(isAutoClose: Boolean) {
        if (!loadingDialog.isShowing)
            loadingDialog.show(isAutoClose)
    }

    fun hideLoadingDialog() {
        if (loadingDialog.isShowing)
            loadingDialog.dismiss()
    }

    @Throws(Exception::class)
    fun fetch(address: String?): String? {
        val httpClient: HttpClient = DefaultHttpClient()
        val httpParams = httpClient.params
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000)
        HttpConnectionParams.setSoTimeout(httpParams, 10000)
        val httpPost = HttpGet(address)
        try {
            val response = httpClient.execute(httpPost)
            val `is` = response.entity.content
            try {
                val reader = BufferedReader(InputStreamReader(`is`))
                val strBuilder = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    strBuilder.append(line)
                }
                return strBuilder.toString()
            } finally {
                `is`.close()
            }
        } finally {
            httpClient.connectionManager.shutdown()
        }
    }

    /**
     * Starts a new thread per call and maps any exception to "-1", so the listener always gets
     * onSuccess. With an activity the callback runs on its UI thread, otherwise on the worker
     * thread.
     */
    open fun asyncfetch(
        activity: Activity?,
        address: String?,
        listener: WelcomeActivity.OnFetchCompleteListener
    ) {
        val UIFeedBackRun: Runnable = object : Runnable {
            var result: String? = null
            override fun run() {
                try {
                    result = fetch(address)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result = "-1"
                }
                if (activity != null) {
                    activity.runOnUiThread { listener.onSuccess(result) }
                } else {
                    listener.onSuccess(result)
                }
            }
        }
        Thread(UIFeedBackRun).start()
    }

    protected fun setSwipeRefreshLayoutColor(swipeRefreshLayout: SwipeRefreshLayout) {
        // All four progress colors are the same resource, so the refresh spinner shows a single
        // color.
        swipeRefreshLayout.setColorSchemeResources(
            R.color.blue2,
            R.color.blue2,
            R.color.blue2,
            R.color.blue2
        )
    }
}
