package net.lannevio.copymaster.presenter.trade

import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.ExecutedOrderView
import net.lannevio.copymaster.presenter.BasePresenter

class PositionPresenter(view: ExecutedOrderView) : BasePresenter<ExecutedOrderView>() {

    private var offset: Int = 0
    private val limit: Int = 10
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
     * The default repeats the last order id. Nothing is requested without login parameters.
     */
    fun loadOrder(id: Int = this.orderId) {
        if (App.getInstance().loginParam != null) {
            this.offset = 0
            this.orderId = id

            // A non-negative id requests executed orders for that id with no dates. A negative id
            // falls back to the stored date range.
            if (this.orderId >= 0) {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.getContext(), BaseActivity.getCallback())
                        .requestExecutedOrders(orderId, null, null)
                }
            } else {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.getContext(), BaseActivity.getCallback())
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

    /**
     * Stores the range and switches to date-range mode even when clearOnLogout is off and no
     * request is sent.
     */
    fun loadByDateRange(startTime: String, endTime: String) {
        if (App.getInstance().loginParam != null) {
            this.startTime = startTime
            this.endTime = endTime

            // -1 marks a date-range query, which isDateRangeQuery checks.
            this.orderId = -1
            this.offset = 0

            if (App.getInstance().clearOnLogout) {
                ServiceRequester(BaseActivity.getContext(), BaseActivity.getCallback())
                    .requestExecutedOrders(orderId, startTime, endTime)
            }
        }
    }

    fun isDateRangeQuery(): Boolean {
        return this.orderId == -1
    }

    fun refresh() {
    }

}
