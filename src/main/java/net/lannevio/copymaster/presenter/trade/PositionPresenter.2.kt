package net.lannevio.copymaster.presenter.trade

import android.text.TextUtils
import net.lannevio.copymaster.basic.App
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


    private val service: TraderAssistService by lazy {
        App.getInstance().getRetrofit().create(TraderAssistService::class.java)
    }

     /**
      * Maps trader id to nicknames. It is kept across loadData calls unless isReset is set, so ids
      * already cached are not requested again.
      */
     private val traderCache: HashMap<String, TraderNicknames> = HashMap()

    init {
        setView(view)
    }

    fun loadData(isReset: Boolean = false) {
        if (isReset) {
            traderCache.clear()
        }

        // Chooses the position source by isClearOnLogout; toList takes a snapshot of the DataCache
        // positions.
        val positions = if (App.getInstance().isClearOnLogout) {
            DataCache.instance.getPositions().toList()
        } else {
            ProductRepository.instance.getPositions()
        }

        //跟随单, 添加交易员id需要请求服务器的数据
        val traderIds = StringBuffer()
        for (position in positions) {
            // Only follow orders (isFollow > 0) carry a trader whose nickname must be fetched.
            if (position.isFollow != null && position.isFollow.toInt() > 0) {
                if (!traderCache.containsKey(position.trader) && position.trader != null) {
                    // Skips ids already queued, so a trader seen on several positions is listed
                    // once, e.g. "12,34,".
                    if (traderIds.indexOf(position.trader) < 0) {
                        traderIds.append(position.trader).append(",")
                    }
                }
            }
        }

        // Positions are shown at once; nicknames arrive later through showNicknames.
        getView()?.showPositions(positions)

        if (!TextUtils.isEmpty(traderIds)) {
            // Drops the trailing comma: "12,34," becomes "12,34".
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
                            // Empty data means no requested id has a nickname. Each id gets a "--"
                            // entry so it is not requested again.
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
                            // Passes the whole cache, including entries from earlier loads.
                            getView()?.showNicknames(traderCache)
                        } else {
                            getView()?.onLoadFailed(1, body.message)
                        }
                    }
                }
            }

            // On failure the cache is unchanged, so the same ids are requested on the next
            // loadData.
            override fun onRequestError() {
                //do nothing
            }
        })
    }

}
