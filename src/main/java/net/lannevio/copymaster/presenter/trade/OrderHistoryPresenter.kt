/*
 * Asks the background service connection for cancelled orders, either for one order id or for a
 * date range. The mode is held in orderId, where -1 means a date-range query. Requests go out only
 * when a login exists and clearOnLogout is set. No result comes back through this class:
 * ServiceRequester sends the request over BaseActivity's service messenger.
 */
package net.lannevio.copymaster.presenter.trade

import net.lannevio.copymaster.MFConnection.service.ServiceRequester
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.CancelledOrderView
import net.lannevio.copymaster.presenter.BasePresenter

class OrderHistoryPresenter(view: CancelledOrderView) : BasePresenter<CancelledOrderView>() {
    private var offset: Int = 0
    /**
     * A value of 0 or more selects a single-order query, and -1 marks a date-range query, which is
     * what isDateRangeQuery reports.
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
     * With no argument, this repeats the current mode. An id of 0 or more requests that order. A
     * negative id reuses the stored date range, going through loadByDateRange when clearOnLogout
     * is not set.
     */
    fun loadOrder(id: Int = this.orderId) {
        if (App.getInstance().loginParam != null) {
            this.offset = 0
            this.orderId = id

            if (this.orderId >= 0) {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                        .requestCancelledOrders(orderId, null, null)
                }
            } else {
                if (App.getInstance().clearOnLogout) {
                    ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                        .requestCancelledOrders(orderId, startTime, endTime)
                } else {
                    this.loadByDateRange(this.startTime, this.endTime)
                }
            }
        }

    }


    /**
     * Stores the range and switches to date-range mode by setting orderId to -1, even if no
     * request is sent because clearOnLogout is unset.
     */
    fun loadByDateRange(startTime: String, endTime: String) {
        if (App.getInstance().loginParam != null) {
            this.startTime = startTime
            this.endTime = endTime

            this.orderId = -1
            this.offset = 0

            if (App.getInstance().clearOnLogout) {
                ServiceRequester(BaseActivity.mService, BaseActivity.mServiceMessengerHandler)
                    .requestCancelledOrders(orderId, startTime, endTime)
            }
        }
    }

    fun prepareDateRange(startTime: String, endTime: String) {
    }

    fun isDateRangeQuery(): Boolean {
        return this.orderId == -1
    }

    fun refresh() {
    }
}
