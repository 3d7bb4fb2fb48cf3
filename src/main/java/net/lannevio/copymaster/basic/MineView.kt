package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.LoginParam

/** The "me" page: who is logged in, and which entries that account gets. */
interface MineView {
    fun onAccountLogin(account: LoginParam)

    fun onNotLogin()

    /** 1 is a real account, anything else a demo (experience) account. */
    fun onAccountType(type: Int)

    /** The listed-trader type of the account (1 or 2), or null. */
    fun onAccountIsTrader(tradeType: Int?)

    fun onAccountIsAnchor(isExpert: Boolean)
}
