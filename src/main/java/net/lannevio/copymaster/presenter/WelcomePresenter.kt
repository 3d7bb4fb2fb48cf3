package net.lannevio.copymaster.presenter

import android.os.Handler
import android.os.Looper
import net.lannevio.copymaster.basic.ProductService
import net.lannevio.copymaster.basic.WelcomeView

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

    /** Gateway mode: the main screen opens once ProductService is ready (its initial download done), else after 10 s the failure dialog. */
    fun loadData() {
        val main = Handler(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10000
        main.post(object : Runnable {
            override fun run() {
                when {
                    ProductService.isReady -> mView?.onLoadSuccess()
                    System.currentTimeMillis() > deadline -> mView?.showConnectionFailedDialog()
                    else -> main.postDelayed(this, 500)
                }
            }
        })
    }
}
