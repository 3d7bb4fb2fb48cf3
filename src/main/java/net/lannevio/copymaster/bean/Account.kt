package net.lannevio.copymaster.bean

/**
 * The logged-in user as the gateway returns it. [type] "0" is a demo account; [traderType] 1 or
 * 2 marks a listed trader; [IMUserName] is the chat login.
 */
class LoginParam(
    var accountId: String = "",
    var accessToken: String = "",
    var name: String = "",
    var traderType: Int? = null,
    var nickName: String = "",
    var isFollowed: Boolean = false,
    var type: String = "",
    var IMUserName: String = "",
    var IMPassword: String = "",
    var avatar: String = "",
    var email: String = "",
    var phone: String = "",
    var country: String = "",
    var level: Int = 0,
    var currency: String = "",
    var group: String = "",
    var server: String = "",
    var expireTime: Long = 0,
    var language: String = "",
    var region: String = "",
    var status: Int = 0
) : java.io.Serializable

/**
 * Account figures. [profit] is the floating P/L, kept up to date from the prices; equity, free
 * margin and margin level follow from it.
 */
class DataAccount(
    var balance: Double = 0.0,
    val accountNo: String = "",
    val accountName: String = "",
    val settleCurr: String = "",
    val accountType: Int = 0,
    val name: String = "",
    val leverage: Double = 0.0,
    var credit: Double = 0.0
) {
    var profit: Double = 0.0
    var margin: Double = 0.0
    /** Gateway mode: equity, used margin and margin level (in percent) as the hub reports them. */
    var nowEquity: Double = 0.0
    var nowMargin: Double = 0.0
    var nowMarginLevel: Double = 0.0
    val equity: Double get() = balance + credit + profit
    val marginFree: Double get() = equity - margin
    /** Equity over used margin (1.5 is 150%), 0 without margin. */
    val marginLevel: Double get() = if (margin > 0) equity / margin else 0.0
}
