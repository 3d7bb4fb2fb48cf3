package net.lannevio.copymaster.bean

import java.util.UUID

/**
 * Trade requests. The MF service reads them through their getters (ServiceRequester); in gateway
 * mode they go to the hub as JSON, with [msgSeq] set just before sending. Prices are floats,
 * volumes are lots (times [contractSize] gives units), SL/TP are prices and SLGT/TPGT the
 * good-till ids of the stop-loss and take-profit.
 */
class MarketOrder(
    val accountId: String = "",
    val server: String = "",
    val accountGroup: String = "",
    val sessionId: String = "",
    val symbol: String = "",
    val type: Int = 0,
    val volume: Double = 0.0,
    val orderPrice: Float = 0f,
    val SL: Float = 0f,
    val TP: Float = 0f,
    val dev: Long = 0,
    val positionID: Long = 0,
    val processType: Long = 0,
    val priceTag: String = ""
) {
    // Good till cancelled unless the expert page picks another (the server takes 0 to 2).
    var SLGT: Int = 1
    var TPGT: Int = 1
    var contractSize: Double = 0.0
    var msgSeq: Long = 0
    val userRequestID: String = UUID.randomUUID().toString()
}

/** Closes several positions of one contract at once; [tickets] is "t1|t2|...". */
class MarketOrderBulk(
    val account1: String = "",
    val account2: String = "",
    val symbol: String = "",
    val type: Int = 0,
    val volume: Double = 0.0,
    val orderPrice: Float = 0f,
    val dev: Long = 0,
    val priceTag: String = "",
    val tickets: String = ""
) {
    var contractSize: Double = 0.0
}

/** A pending (limit or stop) order; [typeTime] is its time-in-force id. */
class NewPendingOrder(
    val symbol: String = "",
    val type: Int = 0,
    val volume: Double = 0.0,
    val orderPrice: Float = 0f,
    val SL: Float = 0f,
    val TP: Float = 0f,
    val SLGT: Int = -1,
    val TPGT: Int = -1,
    val typeTime: Int = 0
) {
    var contractSize: Double = 0.0
    var msgSeq: Long = 0
}

/** New stop-loss and take-profit of the open position [ticket] of contract [contract]. */
class ModifyPosition(
    val type: String = "",
    val contract: String = "",
    val ticket: Long = 0,
    val SL: Float = 0f,
    val TP: Float = 0f,
    val SLGT: Int = -1,
    val TPGT: Int = -1
) {
    var msgSeq: Long = 0
}

/** Changes the pending order [ticket]; [amount] is in lots. */
class UpdateOrder(
    val ticket: Long = 0,
    val type: String = "",
    val orderPrice: Float = 0f,
    val SL: Float = 0f,
    val TP: Float = 0f,
    var amount: Double = 0.0
) {
    var goodTil: Int = -1
    var contractSize: Double = 0.0
    var msgSeq: Long = 0
}

/** Deletes the pending order [ticket]. */
class DeleteOrder(val ticket: Long = 0) {
    var msgSeq: Long = 0
}

class ChangePassword(val accountNo: String = "", val oldPwd: String = "", val newPwd: String = "") {
    var msgSeq: Long = 0
}
