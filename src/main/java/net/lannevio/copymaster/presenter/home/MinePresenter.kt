package net.lannevio.copymaster.presenter.home

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.MineView
import net.lannevio.copymaster.presenter.BasePresenter

/** Fills the "me" page from the session's login. */
class MinePresenter(view: MineView) : BasePresenter<MineView>() {
    init {
        mView = view
    }

    fun refresh() {
        val login = App.getInstance().loginParam
        if (!App.getInstance().isLoggedIn || login == null) {
            mView?.onNotLogin()
            return
        }
        mView?.onAccountLogin(login)
        // LoginParam.type "0" is a demo account.
        mView?.onAccountType(if (login.type == "0") 0 else 1)
        mView?.onAccountIsTrader(login.traderType)
        // The "expert" that gets its own videos is a listed trader: type 1, or 999 (trader and follower).
        mView?.onAccountIsAnchor(login.traderType == 1 || login.traderType == 999)
    }
}
