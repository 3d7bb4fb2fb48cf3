package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.DataAccount
import net.lannevio.copymaster.bean.MetalOffers

/** The quote page (StateFragment) under the name its presenter uses. */
typealias StateView = AccountSummaryView

/**
 * No LoadFailed parent, so showLoading and hideLoading are its only status calls.
 */
interface AccountSummaryView {

    fun showAccount(account: DataAccount)

    fun showMetalOffers(metalOffers: List<MetalOffers>)

    fun showLoading()

    fun hideLoading()
}
