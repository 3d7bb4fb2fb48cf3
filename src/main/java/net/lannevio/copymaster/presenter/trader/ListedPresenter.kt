/*
 * Pages through the listed traders from the gateway. loadListedItems restarts at offset 0 and
 * replaces the rows, while loadMore asks from the current offset and appends. The shared offset
 * only moves after a successful page, so a failed loadMore asks for the same page again. Failures
 * reach the view as onLoadFailed: -1 when the request fails, and 1 with the gateway's message when
 * the gateway answers unsuccessfully.
 */
package net.lannevio.copymaster.presenter.trader

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ListedView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.ListedItem
import net.lannevio.copymaster.impl.TraderService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/** The listed traders from the gateway, [limit] a page; a guest sends no account. */
class ListedPresenter(view: ListedView) : BasePresenter<ListedView>() {
    private val service: TraderService by lazy { App.instance.retrofit.create(TraderService::class.java) }
    private val limit = 10
    private var offset = 0

    init {
        onResult(view)
    }

    fun loadListedItems() {
        offset = 0
        load(true)
    }

    fun loadMore() {
        load(false)
    }

    private fun load(first: Boolean) {
        val param = App.instance.loginParam
        // A guest (no loginParam) sends empty strings for both the access token and the account
        // id.
        service.getListedTraders(param?.accessToken ?: "", param?.accountId ?: "", offset, limit)
            .enqueue(object : HttpCallback<IResult<IPager<ListedItem>>>() {
                override fun onRequestError() {
                    view?.onLoadFailed(-1)
                }

                override fun handleResponse(call: Call<IResult<IPager<ListedItem>>>, response: Response<IResult<IPager<ListedItem>>>) {
                    if (response.isSuccessful) {
                        response.body()?.also {
                            if (it.isSuccessful) {
                                // The offset grows by the rows actually received. For example,
                                // pages of 10 and then 7 rows make the next request start at 17,
                                // whatever the limit is.
                                offset += it.data.list.size
                                if (first) {
                                    view?.showListedItems(it.data.list, limit)
                                } else {
                                    view?.appendListedItems(it.data.list, limit)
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
