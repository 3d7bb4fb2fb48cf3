/*
 * Shows the details of one wallet record handed over by intent. start packs the record and a type
 * flag into extras, and the activity reads them back lazily on first use. initView sets a
 * provisional title and wires the list, and initData asks the presenter for the detail by the
 * record's aid. The result arrives through the RecordDetailView callbacks: showRecordDetail picks
 * a layout from the record's own type, fills the header views and hands label/value rows to the
 * adapter, while onLoadFailed shows a toast. The rows mix fields of the intent's WalletRecord with
 * fields of the loaded RecordDetail.
 */
package net.lannevio.copymaster.activity.wallet

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import net.lannevio.copymaster.R as CopyMasterR
import net.lannevio.copymaster.adapter.wallet.WalletRecordDetailsAdapter
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.RecordDetailView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.DataItem
import net.lannevio.copymaster.bean.RecordDetail
import net.lannevio.copymaster.bean.WalletPayType
import net.lannevio.copymaster.bean.WalletRecord
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.presenter.wallet.WalletRecordDetailPresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * MVP view for a single wallet record: the presenter is created with this activity as its view,
 * and the screen's only list is the shared adapter.
 */
class WalletRecordDetailActivity : BasicMvpActivity<WalletRecordDetailPresenter>(), RecordDetailView {
    companion object {
        /**
         * Extra keys used by start and read back by the lazy recordData and recordType properties.
         */
        private const val EXTRA_RECORD = "WALLET_RECORD_DETAIL"
        private const val EXTRA_RECORD_TYPE = "WALLET_RECORD_TYPE"

        /**
         * Preferred entry point, because it sets both extras; recordData is read back with
         * getSerializableExtra, so the record travels as a Serializable.
         */
        fun start(mContext: Context, type: Int, record: WalletRecord) {
            val intent = Intent(mContext, WalletRecordDetailActivity::class.java)
            intent.putExtra(EXTRA_RECORD, record)
            intent.putExtra(EXTRA_RECORD_TYPE, type)
            mContext.startActivity(intent)
        }
    }

    /**
     * A single instance is attached to the RecyclerView in initView and later refilled by
     * showRecordDetail, so both must see the same object.
     */
    private val adapter: WalletRecordDetailsAdapter by lazy {
        WalletRecordDetailsAdapter()
    }

    /**
     * Precondition: the activity must be started with EXTRA_RECORD, because the cast fails on
     * first access if the extra is missing or of another type.
     */
    private val recordData: WalletRecord by lazy {
        intent.getSerializableExtra(EXTRA_RECORD) as WalletRecord
    }

    /**
     * Falls back to 0 when the extra is absent, which initView treats like a type of 0.
     */
    private val recordType: Int by lazy {
        intent.getIntExtra(EXTRA_RECORD_TYPE, 0)
    }

    /**
     * Maps a detail status code to text: 0 is pending and 1 is success. Every other value,
     * including negatives or 2, reads as failure.
     */
    private fun statusCode2Str(status: Int): String {
        return when (status) {
            0 -> getString(R.string.wallet_detail_status_pending)
            1 -> getString(R.string.wallet_detail_status_success)
            else -> getString(R.string.wallet_detail_status_failure)
        }
    }

    override fun showRecordDetail(recordDetail: RecordDetail) {
        // Indexed by recordData.type, the same index used for WalletPayType.values(), so the
        // string array must list labels in the enum's declaration order.
        val payTypeStr = resources.getStringArray(R.array.wallet_pay_type)
        // Groups thousands with no fraction digits, so 1234567 becomes "1,234,567" where the
        // default locale uses commas.
        val decimalFormat = DecimalFormat("#,###")
        // The record's type is an ordinal. Reordering the enum changes which branch a stored type
        // selects, and an index outside the enum's range throws here. Because list is a val
        // assigned in each branch, the when must cover every constant, or the compiler rejects the
        // later use of list.
        val type = WalletPayType.values()[recordData.type]
        val list: ArrayList<DataItem>
        when (type) {
            // Income from a subscription: header and six rows. The date comes from the intent
            // record, while the order and trade numbers come from the loaded detail.
            WalletPayType.SUBSCRIPTION_INCOME -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_2)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t1)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)

                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_type), payTypeStr[recordData.type]))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_subscription), recordDetail.follower))
                    // Duration is the raw longTime followed by the day suffix, so 30 shows as "30"
                    // plus that string.
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_sub_date), "${recordDetail.longTime}${this@WalletRecordDetailActivity.getString(R.string.time_day)}"))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_sub_number), recordDetail.orderId))
                    // The pattern uses a 24-hour clock with seconds; the same pattern is used in
                    // every branch.
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_date), ConvertUtils.formatLocalTimestamp(recordData.regTime, "yyyy-MM-dd HH:mm:ss")))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_trade_number), recordDetail.aid))
                }
            }
            // Paying for a subscription mirrors the income branch, but shows the counterpart
            // instead of the follower.
            WalletPayType.SUBSCRIPTION_EXPEND -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_2)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t0)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_type), payTypeStr[recordData.type]))
                    // If the detail has no trader, the payer account from the intent record is
                    // shown instead.
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_sub_obj), recordDetail.trader ?: recordData.payUserAccount))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_sub_week), "${recordDetail.longTime}${this@WalletRecordDetailActivity.getString(R.string.time_day)}"))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_sub_number), recordDetail.orderId))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_date), ConvertUtils.formatLocalTimestamp(recordData.regTime, "yyyy-MM-dd HH:mm:ss")))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_trade_number), recordDetail.aid))
                }
            }
            // Deposits show money rows and a status instead of the pay-type label row.
            WalletPayType.DEPOSIT -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_3)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t2)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    // Two decimals after a dollar sign, so 12.5 becomes "$12.50". The separator
                    // follows the default locale.
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_ext_price), String.format("\$%.2f", recordData.amount)))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_ext_tip), "\$30"))
                    // Missing method names and remarks show as an empty value rather than the text
                    // "null".
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_ext_method), recordDetail.payTypeName ?: ""))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_create_date), ConvertUtils.formatLocalTimestamp(
                            recordData.regTime, "yyyy-MM-dd HH:mm:ss"
                    )))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_number), recordDetail.aid))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_status), statusCode2Str(recordDetail.status)))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_remake), recordDetail.remark ?: ""))
                }
            }
            // Withdrawals use the same money layout as deposits, but the number row here reads the
            // aid of the intent record, not of the loaded detail.
            WalletPayType.WITHDRAW -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_1)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t3)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_pay_price), String.format("\$%.2f", recordData.amount)))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_pay_method), recordDetail.payTypeName ?: ""))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_create_date), ConvertUtils.formatLocalTimestamp(
                            recordData.regTime, "yyyy-MM-dd HH:mm:ss"
                    )))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_number), recordData.aid))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_status), statusCode2Str(recordDetail.status)))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_remake), recordDetail.remark ?: ""))
                }
            }
            // Balance adjustments, like refunds below, show four rows, and their date is taken
            // from the loaded detail's regTime rather than the intent record's.
            WalletPayType.ADJUST_BALANCE_APPEND -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_4)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t4)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_type), payTypeStr[recordData.type]))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_number), recordDetail.aid))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_date), ConvertUtils.formatLocalTimestamp(
                            recordDetail.regTime, "yyyy-MM-dd HH:mm:ss"
                    )))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_remake), recordDetail.remark ?: ""))
                }
            }
            WalletPayType.ADJUST_BALANCE_REDUCE -> {
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_5)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t5)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_type), payTypeStr[recordData.type]))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_number), recordDetail.aid))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_date), ConvertUtils.formatLocalTimestamp(
                            recordDetail.regTime, "yyyy-MM-dd HH:mm:ss"
                    )))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_remake), recordDetail.remark
                            ?: ""))
                }
            }
            // Refunds share the four-row shape of the adjustment branches, with their own title
            // and header text.
            WalletPayType.REFUND ->{
                findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_6)
                findViewById<TextView>(CopyMasterR.id.wrd_type).text = getString(R.string.wallet_detail_t6)
                findViewById<TextView>(CopyMasterR.id.wrd_point).text = decimalFormat.format(recordData.dx)
                list = arrayListOf<DataItem>().apply {
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_type), payTypeStr[recordData.type]))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_number), recordDetail.aid))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_date), ConvertUtils.formatLocalTimestamp(
                        recordDetail.regTime, "yyyy-MM-dd HH:mm:ss"
                    )))
                    add(DataItem(this@WalletRecordDetailActivity.getString(R.string.wallet_detail_remake), recordDetail.remark
                        ?: ""))
                }
            }
        }

        // Replaces whatever rows the adapter held, so a repeated callback redraws the list rather
        // than appending to it.
        adapter.setNewData(list)
    }

    /**
     * Code 1 shows the message supplied with the failure and requires msg to be non-null. Code -1
     * shows a generic service message, and any other code is ignored without feedback.
     */
    override fun onLoadFailed(code: Int, msg: String?) {
        when (code) {
            1 -> ToastUtils.show(this@WalletRecordDetailActivity, msg!!)
            -1 -> ToastUtils.show(this@WalletRecordDetailActivity, R.string.not_found_service)
        }
    }

    override fun initData() {
        // Requests the detail by the aid of the intent record. If the presenter is null, no
        // request is made and the list stays empty.
        mvpPresenter?.loadRecordDetail(recordData.aid)
    }

    override fun initView() {
        // This title is provisional. Once the detail loads, showRecordDetail replaces it with the
        // title for the record's pay type. A missing type extra reads as 0 and picks tips_1.
        if (recordType == 0) {
            findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_1)
        } else {
            findViewById<TextView>(CopyMasterR.id.top_bar_title).text = getString(R.string.wallet_detail_tips_2)
        }

        // The back arrow only closes this screen; it does not pass a result to the caller.
        findViewById<ImageView>(CopyMasterR.id.top_bar_back).setOnClickListener {
            finish()
        }

        // The same RecyclerView is looked up three times. Each findViewById resolves the
        // CopyMasterR id inside the layout from getLayoutId, so that layout must declare it.
        findViewById<RecyclerView>(CopyMasterR.id.wrd_recycler).layoutManager = LinearLayoutManager(this@WalletRecordDetailActivity)
        findViewById<RecyclerView>(CopyMasterR.id.wrd_recycler).adapter = adapter
        findViewById<RecyclerView>(CopyMasterR.id.wrd_recycler).itemAnimator = DefaultItemAnimator()
    }

    override fun createPresenter(): WalletRecordDetailPresenter? {
        // Passes this activity as the RecordDetailView that receives showRecordDetail and
        // onLoadFailed.
        return WalletRecordDetailPresenter(this@WalletRecordDetailActivity)
    }

    override fun getLayoutId(): Int {
        // This layout comes from the app's R, while all view ids come from CopyMasterR. If the
        // layout lacks any of those ids, the lookup returns null and setting text on it throws.
        return R.layout.activity_wallet_record_detail
    }
}
