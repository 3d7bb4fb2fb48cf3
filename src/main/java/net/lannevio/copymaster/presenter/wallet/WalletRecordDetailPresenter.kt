/*
 * Fetches one wallet record's detail for the logged-in account and passes it to a
 * RecordDetailView. It uses the same failure codes as the list presenters: 0 without a login, -1
 * from onRequestError, and 1 with the gateway's message.
 */
package net.lannevio.copymaster.presenter.wallet

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.RecordDetailView
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.RecordDetail
import net.lannevio.copymaster.impl.WalletService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/** The detail of one wallet record, by its aid. */
class WalletRecordDetailPresenter(view: RecordDetailView) : BasePresenter<RecordDetailView>() {
    private val service: WalletService by lazy { App.instance.retrofit.create(WalletService::class.java) }

    init {
        onResult(view)
    }

    fun loadRecordDetail(aid: String) {
        val param = App.instance.loginParam
        // With no login the request is never sent.
        if (param == null) {
            view?.onLoadFailed(0)
            return
        }
        // The aid is passed on as given, together with the login's token and account.
        service.getRecordDetail(param.accessToken, param.accountId, aid).enqueue(object : HttpCallback<IResult<RecordDetail>>() {
            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }

            override fun handleResponse(call: Call<IResult<RecordDetail>>, response: Response<IResult<RecordDetail>>) {
                // An HTTP error status or an empty body reaches neither branch, so the view hears
                // nothing in that case.
                if (response.isSuccessful) {
                    response.body()?.also {
                        // The body's own flag decides between detail and message, even when the
                        // HTTP status is a success.
                        if (it.isSuccessful) {
                            view?.showRecordDetail(it.data)
                        } else {
                            view?.onLoadFailed(1, it.message)
                        }
                    }
                }
            }
        })
    }
}
