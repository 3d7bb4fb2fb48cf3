package net.lannevio.copymaster.presenter.follower

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.FollowerPagerView
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.bean.IMyFollowerPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.impl.FollowerService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/**
 * The followers of the logged-in trader, [limit] at a time, with three filters: the order state
 * (index in follower_order_state), the account type ("" all) and the follow type ("" all). A
 * filter passed to [loadFollowers] replaces the kept one; the others stay as last sent.
 */
class MyFollowerPresenter(view: FollowerPagerView) : BasePresenter<FollowerPagerView>() {
    private val service: FollowerService by lazy { App.instance.retrofit.create(FollowerService::class.java) }
    private val limit = 20
    private var offset = 0
    private var orderState = "0"
    private var accountType = ""
    private var followType = ""

    init {
        onResult(view)
    }

    fun loadFollowers(orderState: String = this.orderState, accountType: String = this.accountType,
                      followType: String = this.followType) {
        this.orderState = orderState
        this.accountType = accountType
        this.followType = followType
        offset = 0
        load(true)
    }

    fun loadMore() {
        load(false)
    }

    private fun load(first: Boolean) {
        // Without a login there are no followers; code 0 only stops the spinner.
        val param = App.instance.loginParam
        if (param == null) {
            view?.onLoadFailed(0)
            return
        }
        service.getMyFollowers(param.accessToken, param.accountId, orderState, accountType, followType, offset, limit)
            .enqueue(object : HttpCallback<IResult<IMyFollowerPager>>() {
                override fun onRequestError() {
                    view?.onLoadFailed(-1)
                }

                override fun handleResponse(call: Call<IResult<IMyFollowerPager>>, response: Response<IResult<IMyFollowerPager>>) {
                    if (response.isSuccessful) {
                        response.body()?.also {
                            if (it.isSuccessful) {
                                offset += it.data.list.size
                                if (first) {
                                    view?.showFollowers(it.data, limit)
                                } else {
                                    view?.appendFollowers(it.data, limit)
                                }
                            } else {
                                view?.onLoadFailed(1, it.message)
                            }
                        } ?: view?.onLoadFailed(-1)
                    } else {
                        view?.onLoadFailed(-1)
                    }
                }
            })
    }
}
