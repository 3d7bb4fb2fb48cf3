/*
 * Builds per-symbol, per-direction summaries of open positions for a view, and keeps a map of
 * trader nicknames fetched through a Retrofit service. loadData reads positions, merges them into
 * a map keyed by symbol plus "B" or "S", then hands the merged rows to the view in quote-list
 * order. Nickname results go into a presenter-owned map that a reset clears.
 */
package net.lannevio.copymaster.presenter.trade

import android.text.TextUtils
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.PositionSummaryView
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.IResultArray
import net.lannevio.copymaster.bean.TraderNicknames
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.impl.TraderAssistService
import net.lannevio.copymaster.helpers.TradeHelper
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.PositionSummary
import retrofit2.Call
import retrofit2.Response

class PositionSummaryPresenter(view: PositionSummaryView) : BasePresenter<PositionSummaryView>() {

    /**
     * Created on first use, so no Retrofit service is built unless a nickname request is made.
     */
    private val service: TraderAssistService by lazy {
        App.getInstance().getRetrofit().create(TraderAssistService::class.java)
    }


    /**
     * Keyed by trader id; entries persist across loads until loadData is called with isReset true.
     */
    private val traderCache: HashMap<String, TraderNicknames> = HashMap()

    init {
        setView(view)
    }

    fun loadData(isReset: Boolean = false) {
        if (isReset) {
            traderCache.clear()
        }
        //数据分组时, 合并同组的持仓单
        val positionSummaryMap: MutableMap<String, PositionSummary> = HashMap()
        val summaryList = ArrayList<PositionSummary>()
        // The clearOnLogout flag picks the source: a copy of the in-memory DataCache list, or the
        // repository.
        val positions = if (App.getInstance().clearOnLogout) {
            DataCache.instance.getPositions().toList()
        } else {
            ProductRepository.getPositions()
        }
        val traderIds = StringBuffer()
        for (p in positions) {
            val symbol = p.symbol
            val config = DataCache.getSymbolConfigs()[symbol]
            // Buy and sell positions on the same symbol stay separate, e.g. "EURUSDB" and
            // "EURUSDS".
            val key = symbol + (if (TradeHelper.isBuySideType(p.type)) "B" else "S")
            var totalProfit = 0.0
            var totalAmount = 0.0 //计算成交金额时需要 手数*合约尺寸
            var humanPositionAmount = 0.0 //计算人工仓位时需要直接相加手数
            var openAmount = 0f
            if (positionSummaryMap.containsKey(key)) {
                val summary = positionSummaryMap[key]
                totalProfit = summary!!.profit.toDouble()
                totalAmount = summary.amount
                humanPositionAmount = summary.volume
                openAmount = summary.openPrice
            }
            totalProfit += p.profit
            // Throws if the symbol has no entry in the symbol configs.
            totalAmount += p.volume * config!!.contractSize
            humanPositionAmount += p.volume
            // Holds a volume-weighted sum, not an average: buys of 1 lot at 1.10 and 2 lots at
            // 1.20 give 3.50, with volume 3 and amount 300000 for a contract size of 100000.
            openAmount += p.openPrice * p.volume.toFloat()
            // The current price comes from the last position merged under this key.
            val summary = PositionSummary(symbol,
                    if (TradeHelper.isBuySideType(p.type)) 0 else 1,  //交易方向, 0表示买, 1表示卖
                    totalAmount,
                    humanPositionAmount,
                    openAmount,
                    p.currentPrice, totalProfit.toFloat(), config)
            positionSummaryMap[key] = summary
        }
        /**
         * 按一定的顺序排列得到的summary汇总信息
         */
        val summaries: MutableList<PositionSummary> = ArrayList()
        // Only symbols in the quote list are emitted, buy row before sell row; summaries for other
        // symbols are dropped.
        for (code in QuoteManager.getInstance().quoteList) {
            val buyKey = code + "B"
            val sellKey = code + "S"
            if (positionSummaryMap.containsKey(buyKey)) {
                summaries.add(positionSummaryMap[buyKey]!!)
            }
            if (positionSummaryMap.containsKey(sellKey)) {
                summaries.add(positionSummaryMap[sellKey]!!)
            }
        }
        getView()?.onLoadResult(summaries.toMutableList())
        if (!TextUtils.isEmpty(traderIds)) {
            // Removes the trailing comma so the id list sent is comma-separated without a trailing
            // separator.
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
                            // An empty result marks every requested id with "--" placeholders.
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
                        } else {
                            // A business-level failure reports code 1 with the server message; an
                            // HTTP failure or a null body is ignored.
                            getView()?.onLoadFailed(1, body.message)
                        }
                    }
                }
            }

            override fun onRequestError() {
                //do nothing
            }
        })
    }
}
