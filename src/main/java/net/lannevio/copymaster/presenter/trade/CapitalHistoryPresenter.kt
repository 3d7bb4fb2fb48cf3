/*
 * Loads the logged-in account's capital history through HistoryService, one page of ten at a time,
 * filtered by type and a date range. loadData stores the filters and restarts at offset zero.
 * refreshData repeats the stored query, and loadMore continues from the running offset with the
 * same filters. The stored fields tie the three calls together, so loadMore only makes sense after
 * a loadData. addOneDay is a separate helper that shifts a yyyy-MM-dd date forward by one day.
 */
package net.lannevio.copymaster.presenter.trade

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.CapitalHistoryView
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.bean.IHistoryCapitalPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.impl.HistoryService
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class CapitalHistoryPresenter(view: CapitalHistoryView)
    : BasePresenter<CapitalHistoryView>() {

    private var offset = 0
    private val limit: Int = 10
    /**
     * The filters from the last loadData, replayed by refreshData and loadMore. Empty strings and
     * type 0 are the initial values.
     */
    private var startTime = ""
    private var endTime = ""
    private var type = 0

    private val service: HistoryService by lazy {
        App.getInstance().retrofit.create(HistoryService::class.java)!!
    }

    init {
        setView(view)
    }

    fun refreshData(){
        loadData(type, startTime, endTime)
    }

    /**
     * The defaults are type 0 and empty dates, so a call with no arguments also clears any filters
     * stored earlier.
     */
    fun loadData(type: Int = 0, startTime: String = "", endTime: String = "") {
        Logger.log("[log-val] type=$type start: $startTime | end: $endTime")
        this.type = type
        this.startTime = startTime
        this.endTime = endTime
        offset = 0
        // The request needs accessToken and accountId from the login parameters. Without a login,
        // nothing is requested and the view is not touched.
        App.getInstance().loginParam?.run {

            // When clearOnLogout is set, the view is shown empty and no request is sent.
            if (App.getInstance().clearOnLogout) {
                view?.showEmpty()
            } else {
                // A type of -1 is sent as an empty type parameter. Any other value is sent as its
                // decimal text, so 2 goes out as "2".
                service.getCapitalHistory(accessToken, accountId, startTime, endTime, offset.toString(), limit.toString(), if (type == -1) "" else type.toString()).enqueue(object : HttpCallback<IResult<IHistoryCapitalPager>>(){
                    override fun handleResponse(call: Call<IResult<IHistoryCapitalPager>>, response: Response<IResult<IHistoryCapitalPager>>) {
                        if (response.isSuccessful) {
                            val result = response.body()
                            result?.let {
                                if (it.isSuccessful) {
                                    offset += it.data.size
                                    view?.showCapitalHistory(it.data, limit)
                                } else {
                                    view?.onLoadFailed(1, it.message)
                                }
                            }
                        }
                        view?.showEmpty()
                    }

                    override fun onRequestError() {
                        view?.onLoadFailed(-1)
                    }
                })
            }
        }


    }

    fun loadMore() {
        App.getInstance().loginParam?.run {
            // The type is qualified with the presenter so that the stored filter is read inside
            // the run block on the login parameters. Unlike loadData, this path does not check
            // clearOnLogout.
            service.getCapitalHistory(accessToken, accountId, startTime, endTime, offset.toString(), limit.toString(),if (this@CapitalHistoryPresenter.type == -1) "" else this@CapitalHistoryPresenter.type.toString()).enqueue(object : HttpCallback<IResult<IHistoryCapitalPager>>(){
                override fun handleResponse(call: Call<IResult<IHistoryCapitalPager>>, response: Response<IResult<IHistoryCapitalPager>>) {
                    if (response.isSuccessful) {
                        val result = response.body()
                        result?.let {
                            if (it.isSuccessful) {
                                offset += it.data.size
                                view?.appendCapitalHistory(it.data.list, limit)
                            } else {
                                view?.onLoadFailed(1, it.message)
                            }
                        }
                    }
                    view?.showEmpty()
                }

                override fun onRequestError() {
                    view?.onLoadFailed(-1)
                }
            })
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun addOneDay(endDate: String): String {
        if (endDate.isEmpty()) {
            return ""
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // parse throws if the text does not begin with a date in this pattern.
        // Calendar.getInstance uses the default time zone, which is also the zone the formatter
        // uses.
        val date = dateFormat.parse(endDate)
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, 1)
        val latest = cal.time
        return dateFormat.format(latest)
    }
}
