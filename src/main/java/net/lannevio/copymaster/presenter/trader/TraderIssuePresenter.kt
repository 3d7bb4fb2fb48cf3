/*
 * Reads and submits the logged-in account's application to become a trader, through the gateway.
 * Both calls send the login's access token and account id. loadConfig passes the gateway's integer
 * state to onLoadConfig, or -1 straight away when there is no login. applyToTrader does nothing
 * without a login and calls onApplyToTraderSuccess on a successful reply. Both calls report -1
 * through onLoadFailed when the request fails, and 1 with the gateway's message when it answers
 * unsuccessfully.
 */
package net.lannevio.copymaster.presenter.trader

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.TraderIssueView
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.impl.TraderService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class TraderIssuePresenter(view: TraderIssueView) : BasePresenter<TraderIssueView>() {

    private val service: TraderService by lazy {
        App.instance.retrofit.create(TraderService::class.java)
    }

    init {
        onResult(view)
    }

    /** The application state; without a login there is no application yet (-1). */
    fun loadConfig() {
        val param = App.instance.loginParam
        if (param == null) {
            view?.onLoadConfig(-1)
            return
        }
        service.getIssueStatus(param.accessToken, param.accountId).enqueue(object : HttpCallback<IResult<Int>>() {
            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }

            override fun handleResponse(call: Call<IResult<Int>>, response: Response<IResult<Int>>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.isSuccessful) {
                            // The gateway's integer is passed through unchanged, so the view must
                            // tell it apart from the -1 of the no-login branch by value alone.
                            view?.onLoadConfig(it.data)
                        } else {
                            view?.onLoadFailed(1, it.message)
                        }
                    }
                }
            }
        })
    }

    fun applyToTrader() {
        // Unlike loadConfig, a missing login here gives the view no callback at all.
        val param = App.instance.loginParam ?: return
        service.applyToTrader(param.accessToken, param.accountId).enqueue(object : HttpCallback<IResult<String>>() {
            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }

            override fun handleResponse(call: Call<IResult<String>>, response: Response<IResult<String>>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.isSuccessful) {
                            view?.onApplyToTraderSuccess()
                        } else {
                            view?.onLoadFailed(1, it.message)
                        }
                    }
                }
            }
        })
    }
}
