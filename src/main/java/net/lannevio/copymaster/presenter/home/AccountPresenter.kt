/*
 * Shows the account held in DataCache on the bound view when refreshAccount runs, and does nothing
 * while no account is cached.
 */
package net.lannevio.copymaster.presenter.home

import net.lannevio.copymaster.basic.AccountDataView
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.presenter.BasePresenter

class AccountPresenter(view: AccountDataView) : BasePresenter<AccountDataView>() {

    init {
        super.view = view
    }

    fun refreshAccount() {
        val account = DataCache.instance.account
        if (account!=null)
            this.view!!.showAccountData(account)

    }

}
