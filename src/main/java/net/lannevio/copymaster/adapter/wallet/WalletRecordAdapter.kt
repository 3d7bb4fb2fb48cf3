/*
 * Binds wallet history entries to one of two row layouts, chosen by each item's item type: a
 * ledger row with an icon, a signed amount, a date and a balance, or a charge row with a title, a
 * date and a status badge. All binding happens in convert. It reads only the WalletRecord and app
 * resources. The pay-type labels load lazily, so mContext is read only once binding starts.
 */
package net.lannevio.copymaster.adapter.wallet

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.WalletRecord
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.marketmaster.appdemo2.R
import java.text.DecimalFormat

class WalletRecordAdapter : BaseMultiItemQuickAdapter<WalletRecord, BaseViewHolder>(ArrayList()) {
    /**
     * These values must match what WalletRecord reports as its item type, since the base adapter
     * picks the layout registered in init by that value.
     */
    private val recordItemType = 0
    private val chargeItemType = 1

    /**
     * The entry at index item.type is the row title, so every record type shown here needs an
     * entry in wallet_pay_type.
     */
    private val payType by lazy { mContext.resources.getStringArray(R.array.wallet_pay_type) }
    /**
     * Groups thousands and drops decimals, e.g. 1234567 becomes "1,234,567".
     */
    private val amountFormat = DecimalFormat("#,###")

    init {
        addItemType(recordItemType, R.layout.item_wallet_record)
        addItemType(chargeItemType, R.layout.item_wallet_charge)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: WalletRecord) {
        when (helper?.itemViewType) {
            recordItemType -> {
                // An item.type outside the array's range throws here when the row binds.
                helper.getView<TextView>(R.id.item_wallet_title).text = payType[item.type]
                val iconView = helper.getView<ImageView>(R.id.item_wallet_icon)
                // Types 0, 2 and 5 get the sub icon and a leading "-", and types 1, 3, 4 and 6 get
                // the add icon and a "+". For example, type 2 with dx 1234567 shows "-" followed
                // by tips1 filled with "1,234,567".
                when (item.type) {
                    0, 2, 5 -> {//deduct
                        iconView.setImageResource(R.mipmap.wallet_sub)
                        helper.getView<TextView>(R.id.item_wallet_point).text =
                            "-" + String.format(mContext.getString(R.string.item_wallet_record_tips1), amountFormat.format(item.dx))
                    }
                    1, 3, 4, 6 -> {//add
                        iconView.setImageResource(R.mipmap.wallet_add)
                        helper.getView<TextView>(R.id.item_wallet_point).text =
                            "+" + String.format(mContext.getString(R.string.item_wallet_record_tips1), amountFormat.format(item.dx))
                    }
                }
                // Ledger rows use formatTimestamp, while charge rows below use
                // formatLocalTimestamp. Both keep only the date.
                helper.getView<TextView>(R.id.item_wallet_time).text =
                    ConvertUtils.formatTimestamp(item.regTime, "yyyy-MM-dd")
                // Unlike dx, the balance goes into tips2 without amountFormat.
                helper.getView<TextView>(R.id.item_wallet_balance).text =
                    String.format(mContext.getString(R.string.item_wallet_record_tips2), item.balance)

            }
            chargeItemType -> {
                // Type 2 selects tips4 for the charge title, and any other type selects tips3.
                // Both are filled with the grouped dx.
                if (item.type == 2) {
                    helper.getView<TextView>(R.id.item_wallet_title).text =
                        String.format(mContext.getString(R.string.item_wallet_record_tips4), amountFormat.format(item.dx))
                } else {
                    helper.getView<TextView>(R.id.item_wallet_title).text =
                        String.format(mContext.getString(R.string.item_wallet_record_tips3), amountFormat.format(item.dx))
                }
                helper.getView<TextView>(R.id.item_wallet_time).text =
                    ConvertUtils.formatLocalTimestamp(item.regTime, "yyyy-MM-dd")
                val status = helper.getView<TextView>(R.id.item_wallet_status)

                // Status 0 is pending and 1 is success, and every other value falls to failure.
                // Each branch sets the text, the background and the text color together, so a
                // reused row never keeps the previous row's styling.
                when (item.status) {
                    0 -> {
                        status.text = mContext.getString(R.string.wallet_detail_status_pending)
                        status.setBackgroundResource(R.drawable.wallet_state_pending)
                        status.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    1 -> {
                        status.text = mContext.getString(R.string.wallet_detail_status_success)
                        status.setBackgroundResource(R.drawable.wallet_state_success)
                        status.setTextColor(Color.parseColor("#3FBD4E"))
                    }
                    else -> {
                        status.text = mContext.getString(R.string.wallet_detail_status_failure)
                        status.setBackgroundResource(R.drawable.wallet_state_failure)
                        status.setTextColor(Color.parseColor("#F95650"))
                    }
                }
            }
        }

    }

}
