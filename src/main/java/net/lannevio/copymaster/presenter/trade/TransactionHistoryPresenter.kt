package net.lannevio.copymaster.presenter.trade

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.TransitionHistoryView
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.tickcopy.sqlite.TransitionHistoryDao

/**
 * The local transaction log (the trade requests the MF processors record, table transaction_log)
 * of the logged-in account, newest first.
 */
class TransactionHistoryPresenter(view: TransitionHistoryView) : BasePresenter<TransitionHistoryView>() {

    init {
        setView(view)
    }

    fun loadHistory() {
        try {
            val query = App.getInstance().daoSession.transitionHistoryDao.queryBuilder()
            // Entries are stamped with the account (App.clientSecret) that sent them.
            val account = App.getInstance().clientSecret
            if (!account.isNullOrEmpty()) {
                query.where(TransitionHistoryDao.Properties.SAccount.eq(account))
            }
            view?.showTransitionHistory(query.orderDesc(TransitionHistoryDao.Properties.CreateDate).list())
        } catch (e: Exception) {
            view?.onLoadFailed(1, e.message ?: e.toString())
        }
    }
}
