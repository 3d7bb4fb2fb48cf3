package net.lannevio.copymaster.basic

/**
 * @Description: 申请成为交易员。
 */
interface TraderIssueView : LoadFailed {
    /** The state of the account's application: -1 none yet, 0 pending, 1 accepted, 2 refused. */
    fun onLoadConfig(status: Int)

    fun onApplyToTraderSuccess()
}
