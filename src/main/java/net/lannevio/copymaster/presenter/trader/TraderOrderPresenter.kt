/*
 * Loads the logged-in trader's orders of one type a page at a time and hands them to a
 * TraderOrderView. loadTraderOrders starts the list over from offset 0, and loadMore continues
 * from where the answers so far ended. Both go through load, which sends the login's token and
 * account with offset and limit. Failures are reported by code: 0 without a login, -1 from
 * onRequestError, and 1 with the gateway's message.
 */
package net.lannevio.copymaster.presenter.trader

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.TraderOrderView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.TraderOrder
import net.lannevio.copymaster.impl.TraderService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/** The logged-in trader's orders that its followers copy, [limit] a page: type 1 open, 2 closed. */
class TraderOrderPresenter(view: TraderOrderView) : BasePresenter<TraderOrderView>() {
    /**
     * Built on first use, so the Retrofit instance on App is read only when the first request is
     * made.
     */
    private val service: TraderService by lazy { App.instance.retrofit.create(TraderService::class.java) }
    private val limit = 20
    /**
     * The number of orders received since the last loadTraderOrders, sent as the start of the next
     * page.
     */
    private var offset = 0

    /**
     * The callbacks below reach the screen only through the inherited nullable view, so a view
     * that is null by then receives nothing.
     */
    init {
        onResult(view)
    }

    fun loadTraderOrders(type: Int) {
        offset = 0
        load(type, true)
    }

    fun loadMore(type: Int) {
        load(type, false)
    }

    private fun load(type: Int, first: Boolean) {
        // Without a login there are no orders; code 0 shows nothing.
        val param = App.instance.loginParam
        if (param == null) {
            view?.onLoadFailed(0)
            return
        }
        service.getTraderOrders(param.accessToken, param.accountId, type, offset, limit)
            .enqueue(object : HttpCallback<IResult<IPager<TraderOrder>>>() {
                override fun onRequestError() {
                    view?.onLoadFailed(-1)
                }

                override fun handleResponse(call: Call<IResult<IPager<TraderOrder>>>, response: Response<IResult<IPager<TraderOrder>>>) {
                    if (response.isSuccessful) {
                        response.body()?.also {
                            if (it.isSuccessful) {
                                // The offset moves by the size of the list received, not by limit:
                                // a first page of 20 makes it 20, and a following page of 7 makes
                                // it 27.
                                offset += it.data.list.size
                                if (first) {
                                    // limit goes along so that the view can compare it with the
                                    // size of the list.
                                    view?.showTraderOrders(it.data.list, limit)
                                } else {
                                    view?.appendTraderOrders(it.data.list, limit)
                                }
                            } else {
                                view?.onLoadFailed(1, it.message)
                            }
                        }
                    }
                }
            })
    }
}
