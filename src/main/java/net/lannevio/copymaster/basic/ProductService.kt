package net.lannevio.copymaster.basic

import android.app.Activity
import android.content.Context
import java.util.concurrent.TimeUnit
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import net.lannevio.copymaster.bean.RequestType
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.product.PositionStore
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.marketmaster.appdemo2.R

/**
 * Gateway mode's trading link. At start (a guest, for prices) and after the HTTP login it connects
 * to the SignalR hub (the system property "copymaster.hub.url", else the gateway host + "signalr";
 * the access token, none for a guest, goes in the query), hands the hub to ProductManager, and sends
 * the screens' trade requests through it.
 */
object ProductService : ProductManager.ProductManagerCallback {
    @JvmField
    val instance = this

    /** True once the hub's initial download has ended, until the next disconnect. */
    @JvmStatic
    @Volatile
    var isReady = false
        private set

    private var connection: HubConnection? = null
    private var manager: ProductManager? = null

    @JvmStatic
    fun start(context: Context) {
        connect(context, true)
    }

    /** Connects unless connected already (force: reconnects); a guest connects without a token. */
    @JvmStatic
    @JvmOverloads
    fun connect(context: Context?, force: Boolean = false) {
        val login = App.getInstance().loginParam
        if (connection != null && !force) {
            return
        }
        disconnect(context)
        val url = (System.getProperty("copymaster.hub.url") ?: (App.getInstance().currentHost + "signalr")) +
            "?token=" + (login?.accessToken ?: "")
        DataCache.sessionId = login?.accessToken ?: ""
        val hub = HubConnection(url)
        val proxy: HubProxy = hub.createHubProxy("TradeHub")
        connection = hub
        Thread {
            try {
                hub.start().get(15, TimeUnit.SECONDS)
                if (connection === hub) {
                    manager = ProductManager(this).also { it.initProductManager(proxy) }
                }
            } catch (e: Exception) {
                Logger.log("[log-signal] hub not reached: $e")
            }
        }.start()
    }

    @JvmStatic
    fun disconnect(context: Context?) {
        isReady = false
        manager?.disconnect()
        manager = null
        connection?.stop()
        connection = null
    }

    /**
     * Hands the request to the hub; 0 when sent. Without a ready hub it shows "service not
     * connected" and answers -1.
     */
    @JvmStatic
    fun sendRequest(context: Context?, type: RequestType, request: Any): Int {
        val m = manager
        if (m == null || !isReady) {
            context?.let { ToastUtils.show(it, R.string.not_found_service) }
            return -1
        }
        m.activeTask(type, PositionStore.putRequest(request))
        return 0
    }

    /** The account logged in elsewhere: this session ends. */
    @JvmStatic
    fun handleLoginConflict(activity: Activity) {
        App.getInstance().doLogout(false)
        disconnect(activity)
    }

    override fun onInitialized(proxy: HubProxy?) {
        isReady = true
    }

    override fun onRefreshToken() {
        connect(null, true)
    }
}
