package net.lannevio.copymaster.adapter.follower

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.TraderFollower
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * The trader's followers: name, follow method, amount paid and income, the start time and, for
 * closed follows (order state 1), the end time.
 */
class MyFollowerAdapter : BaseQuickAdapter<TraderFollower, BaseViewHolder>(R.layout.item_my_follower, arrayListOf()) {

    /** The index in follower_order_state the rows were loaded with: 0 open, 1 closed. */
    private var orderState = 0

    fun setOrderState(state: Int) {
        orderState = state
    }

    override fun convert(helper: BaseViewHolder, item: TraderFollower) {
        helper.setText(R.id.item_mf_name, item.name)
        // followType as the filter sends it: 0 fixed volume, 1 by ratio, 2 by funds.
        val types = mContext.resources.getStringArray(R.array.my_follower_follow_type)
        helper.setText(R.id.item_mf_type, types.getOrElse(item.followType) { "" })
        helper.setText(R.id.item_mf_amount, String.format(mContext.getString(R.string.my_follower_amount), item.amount))
        helper.setText(R.id.item_mf_income, String.format(mContext.getString(R.string.my_follower_income), item.income))
        helper.setText(R.id.item_mf_start, mContext.getString(R.string.my_follower_start) + " : " +
                ConvertUtils.formatLocalTimestamp(item.startTime, ConvertUtils.DATE_YMDHMS))
        val end = helper.getView<TextView>(R.id.item_mf_end)
        if (orderState == 1) {
            end.text = mContext.getString(R.string.my_follower_end) + " : " +
                    ConvertUtils.formatLocalTimestamp(item.endTime ?: 0L, ConvertUtils.DATE_YMDHMS)
            end.visibility = View.VISIBLE
        } else {
            end.visibility = View.GONE
        }
    }
}
