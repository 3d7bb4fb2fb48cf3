package net.lannevio.copymaster.bean

import android.content.Context

/** First answer of the hub to an order: [rtnCode] above 0 is an error code. */
class NewMarketOrderResponse(val msgSeq: Long = 0, val rtnCode: Int = 0)

/** Answer to a position or order change, a deletion or a password change; 0 is success. */
class ModifyOrderResponse(
    val msgSeq: Long = 0,
    val ticket: Long = 0,
    val rtnCode: Int = 0,
    val type: Int = 0,
    val time: Long = 0
)

/**
 * Result of an executed order. [rtnCode] 0 or 10009 is success; [type] below 2 is a market order;
 * [time] is in epoch seconds.
 */
class NewMarketOrderResult(
    val msgSeq: Long = 0,
    val rtnCode: Int = 0,
    val symbol: String = "",
    val ticket: Long = 0,
    val requestId: String = "",
    val type: Int = 0,
    val price: Float = 0f,
    val volume: Double = 0.0,
    val takeProfit: Float = 0f,
    val stopLoss: Float = 0f,
    val commission: Float = 0f,
    val comment: String = "",
    val reason: Int = 0,
    val time: Long = 0
) : java.io.Serializable

/** The text of a server return code: the string resource "msg_<code>", else the code itself. */
class HintText(val code: Int) {
    fun toMsg(context: Context): String {
        val id = context.resources.getIdentifier("msg_$code", "string", context.packageName)
        return if (id != 0) context.getString(id) else code.toString()
    }
}
