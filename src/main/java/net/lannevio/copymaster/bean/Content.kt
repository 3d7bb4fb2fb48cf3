package net.lannevio.copymaster.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/** Gateway content items (news, videos, copy trading, wallet), read as JSON by Retrofit. */
class Banner(val imgUrl: String = "", val title: String = "", val linkUrl: String = "")

class HomeMaster(val aid: String = "", val name: String = "", val imgUrl: String = "")

/** A product card of the home page: [change] is the bid's change against the open price, in percent. */
class HomeProduct(val code: String = "", val name: String = "", var bid: Float = 0f, var bidStr: String = "", var change: Float = 0f)

class VideoPlay(val fileName: String = "", val memo: String = "", val viewImg: String = "")

class VideoData

class ProNews(val id: Int = 0, val title: String = "", val time: String = "")

/** A listed trader; [chartPoint] holds the yield points as text, [price] 0 means free to follow. */
class ListedItem(
    val name: String = "",
    val company: String = "",
    val userImg: String = "",
    val incomeRate: Double = 0.0,
    val plRatio: Double = 0.0,
    val income: Double = 0.0,
    val transactionPeriod: Double = 0.0,
    val averageHoldingTime: Double = 0.0,
    val followersCount: Int = 0,
    val followFlag: Int = 0,
    val price: Int = 0,
    val chartPoint: List<String> = emptyList()
)

/** A trader's order as its followers see it; times in epoch milliseconds. */
class TraderOrder(
    val symbol: String = "",
    val action: Int = 0,
    val volume: Float = 0f,
    val volumeClosed: Float = 0f,
    val priceOpen: Float = 0f,
    val priceClosed: Float = 0f,
    val profit: Double = 0.0,
    val totalVol: Double = 0.0,
    val totalPep: Int = 0,
    val openTime: Long = 0,
    val closeTime: Long? = null
)

class TraderNicknames(val traderId: String = "", val nickName: String = "", val name: String = "")

/** One row of the contract specification. */
class Pact(val title: String, val content: String)

class PactDetails(
    val prodName: String? = null,
    val contractUnit: String? = null,
    val currencyUnit: String? = null,
    val priceDecimalPlaces: String? = null,
    val spread: String? = null,
    val singleTransNum: String? = null,
    val handNumDiff: String? = null,
    val initialMargin: String? = null,
    val vacationMargin: String? = null,
    val lockMargin: String? = null,
    val rolloversBuy: String? = null,
    val rolloversSell: String? = null,
    val interestRateDay: String? = null,
    val transTime: String? = null,
    val settleTime: String? = null
)

/**
 * A wallet record; [type] is a [WalletPayType] ordinal, [dx] the points moved, [regTime] in epoch
 * milliseconds. [itemType] picks the row layout (0 record, 1 charge).
 */
class WalletRecord(
    val aid: String = "",
    val type: Int = 0,
    val dx: Double = 0.0,
    val amount: Double = 0.0,
    val balance: Double = 0.0,
    val status: Int = 0,
    val regTime: Long = 0,
    val payUserAccount: String = ""
) : MultiItemEntity, Serializable {
    override var itemType: Int = 0
}

class RecordDetail(
    val aid: String = "",
    val orderId: String = "",
    val follower: String = "",
    val trader: String? = null,
    val longTime: Int = 0,
    val payTypeName: String? = null,
    val status: Int = 0,
    val remark: String? = null,
    val regTime: Long = 0
)

/** A label and its value in a detail list. */
class DataItem(val name: String, val value: String)

// Named only as types by the view interfaces so far.
class BankInfo
class Capital
class CapitalBlotter
/** A deposit (type 1) or withdrawal (type 2) of the account, as history/capital lists it. */
class CapitalHistory(val time: String = "", val type: Int = 0, val amount: Double = 0.0, val comment: String = "")
class CapitalItem
class Country
class FollowSettings
class HotPointNews
class LivePlay
class NewsCalendar
class PayInfo
class SecretaryMessage
class Subscriptions
/** A follower of the trader: [followType] 0 fixed volume, 1 by ratio, 2 by funds; times in ms. */
class TraderFollower(
    val name: String = "",
    val followType: Int = 0,
    val amount: Double = 0.0,
    val income: Double = 0.0,
    val startTime: Long = 0,
    val endTime: Long? = null
)
class TraderIFollow
class TraderIFollowTotal
class TraderInfo
class UpdateFileResponse
class KeyAndValueItem
