/*
 * Collects the current open positions for a PositionView and fills in nicknames for the traders
 * behind copied positions. loadData takes positions from DataCache or ProductRepository, hands
 * them to the view at once, and then requests nicknames for follow positions whose trader is not
 * yet cached. The nicknames go into traderCache and are passed to onUpdateTrader. The cache
 * persists between calls until loadData(true) clears it. Separately, loadOrder and loadByDateRange
 * send requests for executed orders through the service messenger, using orderId -1 to mark a
 * date-range query.
 */
package net.lannevio.copymaster.presenter.trade

import android.text.TextUtils
import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.PositionView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.IResultArray
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.impl.TraderAssistService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class PositionPresenter(view: PositionView) : BasePresenter<PositionView>() {

    private var offset: Int = 0
    private val limit: Int = 10
    /**
     * A value of 0 or more selects a single-order query. -1 marks a date-range query, set by
     * loadByDateRange and reported by isDateRangeQuery.
     */
    var orderId: Int
    private var startTime: String
    private var endTime: String

    init {
        setView(view)
        this.orderId = 0
        this.startTime = ""
        this.endTime = ""
    }

    /**
     * With no argument, this repeats the current mode. Requests are sent only when a login exists
     * and clearOnLogout is set. A negative id without clearOnLogout goes through loadByDateRange
     * with the stored range.
     */
    fun loadOrder(id: Int = this.orderId) {
        if (App.getInstance().loginParam != null) {
            this.offset = 0
            this.orderId = id

            if (this.orderId >= 0) {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                        .requestExecutedOrders(orderId, null, null)
                }
            } else {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                        .requestExecutedOrders(orderId, startTime, endTime)
                } else {
                    this.loadByDateRange(this.startTime, this.endTime)
                }
            }
        }

    }

    fun prepareDateRange(startTime: String, endTime: String) {
        App.getInstance().loginParam
    }

    fun loadByDateRange(startTime: String, endTime: String) {
        if (App.getInstance().loginParam != null) {
            this.startTime = startTime
            this.endTime = endTime

            this.orderId = -1
            this.offset = 0

            if (App.getInstance().clearOnLogout) {
                ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                    .requestExecutedOrders(orderId, startTime, endTime)
            }
        }
    }

    fun isDateRangeQuery(): Boolean {
        return this.orderId == -1
    }

    fun refresh() {
    }


    private val service: TraderAssistService by lazy {
        App.getInstance().getRetrofit().create(TraderAssistService::class.java)
    }

     /**
      * Trader id to nickname entries, kept across loadData calls. Ids cached here are not
      * requested again until a reset clears the map.
      */
     private val traderCache: HashMap<String, TraderNicknames> = HashMap()

    /**
     * isReset clears the nickname cache, so every follow trader is requested again.
     */
    fun loadData(isReset: Boolean = false) {
        if (isReset) {
            traderCache.clear()
        }

        val positions = if (App.getInstance().clearOnLogout) {
            DataCache.instance.getPositions().toList()
        } else {
            ProductRepository.getPositions()
        }

        //跟随单, 添加交易员id需要请求服务器的数据
        val traderIds = StringBuffer()
        for (position in positions) {
            // Only positions whose isFollow value is greater than zero and whose trader is set and
            // not yet cached take part.
            if (position.isFollow != null && position.isFollow.toInt() > 0) {
                if (!traderCache.containsKey(position.trader) && position.trader != null) {
                    // The buffer always ends with a comma, so prefixing one lets a whole-id match
                    // be found. With "12,34," searched as ",12,34,", the id 34 matches ",34," and
                    // is skipped. The id 3 finds no ",3," and is appended.
                    if (("," + traderIds).indexOf("," + position.trader + ",") < 0) {
                        traderIds.append(position.trader).append(",")
                    }
                }
            }
        }

        // Positions are shown before any nickname arrives, and the nicknames reach the view later
        // through onUpdateTrader.
        getView()?.onLoadData(positions)

        if (!TextUtils.isEmpty(traderIds)) {
            // Removes the trailing comma, turning "12,34," into "12,34" for the request.
            traderIds.deleteCharAt(traderIds.lastIndexOf(","))
            updateTraderNicknameCache(traderIds.toString())
        }
    }


    private fun updateTraderNicknameCache(traderIds: String) {
        service.getTraderNicknames(traderIds).enqueue(object : HttpCallback<IResultArray<TraderNicknames>?>() {
            override fun handleResponse(call: Call<IResultArray<TraderNicknames>?>,
                response: Response<IResultArray<TraderNicknames>?>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.isSuccessful) {
                            // An empty answer caches "--" for every requested id, so those traders
                            // are not asked for again. A non-empty answer caches only the returned
                            // entries, so ids missing from it are requested on the next loadData.
                            if (body.getData()!!.isEmpty()) {
                                //没数据的交易员就显示--
                                val idList = traderIds.split(",")
                                for (id in idList) {
                                    traderCache[id] = TraderNicknames(id, "--", "--")
                                }
                            } else {
                                for (nn in body.getData()!!) {
                                    traderCache[nn.traderId] = nn
                                }
                            }
                            getView()?.onUpdateTrader(traderCache)
                        } else {
                            getView()?.onLoadFailed(1, body.message)
                        }
                    }
                }
            }

            // A failed request caches nothing, so the same ids are requested on the next loadData.
            override fun onRequestError() {
                //do nothing
            }
        })
    }

}
