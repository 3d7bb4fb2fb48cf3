package net.lannevio.copymaster.bean

/** The gateway's answer envelope: [code] "0" is success. */
class IResult<T>(val code: String = "", val message: String = "", val data: T) {
    val isSuccessful: Boolean get() = code.toIntOrNull() == 0
}

/** The gateway's answer envelope around a list. */
class IResultArray<T>(val code: String = "", val message: String = "", private val data: List<T>? = null) {
    val isSuccessful: Boolean get() = code.toIntOrNull() == 0
    fun getData(): List<T>? = data
}

/** One page of a list: [offset] and [size] move the next request on. */
class IPager<T>(val offset: Int = 0, val size: Int = 0, val list: ArrayList<T> = ArrayList())

/** A page of order or position history (the views take it as one). */
class IHistoryPager<T>

class IHistoryCapitalPager(val offset: Int = 0, val size: Int = 0, val list: ArrayList<CapitalHistory> = ArrayList())

class IMyFollowerPager(
    val size: Int = 0,
    val list: ArrayList<TraderFollower> = ArrayList(),
    val totalIncome: Double = 0.0,
    val totalAmount: Double = 0.0
)

/** An item of the message centre: type 1 or 2 and the page it opens. */
interface IMessage {
    fun getMsgType(): Int
    fun getUrl(): String
}

/** A yield line: labels [getX] and values [getY]. */
class ChartYield(private val x: List<String> = emptyList(), private val y: List<Float> = emptyList()) {
    fun getX(): List<String> = x
    fun getY(): List<Float> = y
}
