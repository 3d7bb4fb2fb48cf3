package net.lannevio.copymaster.presenter

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.WelcomeView
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.sqlite.Product
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Start-up: the configuration request, then either the trading service or the gateway's product list. */
class WelcomePresenter(view: WelcomeView) : BasePresenter<WelcomeView>() {
    /** How many configuration requests were made; a retry is any after the first. */
    var attempts = 0

    init {
        mView = view
    }

    fun onRequestStart() {
        attempts++
    }

    fun onConfigLoaded() {
        mView?.onInitConfig()
    }

    /**
     * Gateway mode: loads the gateway's product list (stored as MF mode's guest start stores it), then the main
     * screen opens once ProductService is ready (its initial download done) or there is no login to wait for,
     * else after 10 s the failure dialog.
     */
    fun loadData() {
        val main = Handler(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10000
        val loaded = AtomicBoolean()
        Thread {
            try {
                val body = OkHttpClient().newCall(Request.Builder().url(App.getInstance().productListUrl).build()).execute().use { it.body!!.string() }
                val data = JSONObject(body).getJSONArray("data")
                val products = (0 until data.length()).map { data.getJSONObject(it) }.filter { !it.isNull("quoteName") }.map { o ->
                    fun s(key: String) = if (o.isNull(key)) null else o.getString(key)
                    App.getInstance().symbolNames[s("quoteName")] = s("chartCode")
                    App.getInstance().symbolCodes[s("quoteName")] = s("url")
                    Product(s("quoteName"), s("quoteName"), s("name"), s("nameEn"), s("nameTc"), s("chartCode"), s("url"), true,
                        if (o.isNull("isDefault")) 1 else o.getInt("isDefault"), 0L, 0, null)
                }
                ProductRepository.clear()
                ProductRepository.saveProducts(products)
                products.filter { !QuoteManager.getInstance().quoteList.contains(it.code) }.forEach { QuoteManager.getInstance().quoteList.add(it.code) }
                // A guest's hub session, begun before the list came, knows no products: it starts again.
                if (App.getInstance().loginParam == null) ProductService.connect(null, true)
                loaded.set(true)
            } catch (e: Exception) {
                Logger.log("[log] gateway product list not loaded: $e")
            }
        }.start()
        main.post(object : Runnable {
            override fun run() {
                when {
                    loaded.get() && (ProductService.isReady || App.getInstance().loginParam == null) -> mView?.onLoadSuccess()
                    System.currentTimeMillis() > deadline -> mView?.showConnectionFailedDialog()
                    else -> main.postDelayed(this, 500)
                }
            }
        })
    }
}
