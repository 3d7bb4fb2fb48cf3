/*
 * Pages through the logged-in account's wallet records and hands each page to a WalletRecordView.
 * loadWalletRecords resets the offset and shows a fresh list, and loadMoreWalletRecords appends
 * the next page. Before any page reaches the view, each record is stamped with a row type derived
 * from the requested list type. Failures are reported as 0 without a login, -1 from
 * onRequestError, and 1 with the gateway's message.
 */
package net.lannevio.copymaster.presenter.wallet

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.WalletRecordView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.WalletRecord
import net.lannevio.copymaster.impl.WalletService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/**
 * Wallet records of the logged-in account, [limit] at a time. The list type (0 records, 1 charges)
 * is sent to the gateway and picks the row layout of every record.
 */
class WalletRecordPresenter(view: WalletRecordView) : BasePresenter<WalletRecordView>() {
    private val service: WalletService by lazy { App.instance.retrofit.create(WalletService::class.java) }
    private val limit = 20
    private var offset = 0

    init {
        onResult(view)
    }

    fun loadWalletRecords(type: Int) {
        // The offset must be reset before load, or the first page would start where an earlier
        // list ended.
        offset = 0
        load(type, true)
    }

    fun loadMoreWalletRecords(type: Int) {
        load(type, false)
    }

    private fun load(type: Int, first: Boolean) {
        // Without a login there are no records; code 0 shows nothing.
        val param = App.instance.loginParam
        if (param == null) {
            view?.onLoadFailed(0)
            return
        }
        // The same type is sent to the gateway and used below to stamp the rows, so a page and its
        // layout always match.
        service.getWalletRecords(param.accessToken, param.accountId, type, offset, limit)
            .enqueue(object : HttpCallback<IResult<IPager<WalletRecord>>>() {
                override fun onRequestError() {
                    view?.onLoadFailed(-1)
                }

                override fun handleResponse(call: Call<IResult<IPager<WalletRecord>>>, response: Response<IResult<IPager<WalletRecord>>>) {
                    if (response.isSuccessful) {
                        response.body()?.also {
                            if (it.isSuccessful) {
                                val list = it.data.list
                                // Only type 0 gives row type 0; any other type, such as 1 or 2,
                                // gives 1.
                                list.forEach { record -> record.itemType = if (type == 0) 0 else 1 }
                                // The offset advances by the records actually received, so a short
                                // last page leaves it at the true count.
                                offset += list.size
                                if (first) {
                                    // A first load replaces the list and a later one appends to
                                    // it; both pass limit along.
                                    view?.showWalletRecords(list, limit)
                                } else {
                                    view?.appendWalletRecords(list, limit)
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
