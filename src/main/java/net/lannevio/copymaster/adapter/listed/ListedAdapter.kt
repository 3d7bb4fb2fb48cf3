/*
 * Binds a ListedItem to a row showing a trader's small chart, stats, avatar and follow button.
 * convert shifts the chartPoint values into entries, styles them in loadListedData and passes them
 * to ChartUtils. It then fills the text cells, loads the avatar with Glide, and sets the follow
 * button from the item and the account in App. Further App flags decide which optional stat
 * columns and whether the follow button are visible.
 */
package net.lannevio.copymaster.adapter.listed

import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.safeToFloat
import net.lannevio.copymaster.basic.setFormattedText
import net.lannevio.copymaster.bean.ListedItem
import net.lannevio.copymaster.helpers.ChartUtils
import net.lannevio.marketmaster.appdemo2.R

class ListedAdapter : BaseQuickAdapter<ListedItem, BaseViewHolder>(R.layout.item_listed, arrayListOf()) {

    /**
     * Built once per adapter and reused for every row: the avatar is circle-cropped, and me_avatar
     * is shown while loading and on error.
     */
    private val options: RequestOptions by lazy {
        RequestOptions.circleCropTransform().placeholder(R.drawable.me_avatar).error(R.drawable.me_avatar)
    }

    override fun convert(helper: BaseViewHolder, item: ListedItem) {
        val lineChartView = helper.getView<LineChart>(R.id.item_listed_chart)

        val floatList = item.chartPoint.map { safeToFloat(it) }
        // Every point is raised by the absolute value of the largest one, and an empty list gives
        // no entries. For points -3, 1 and 2, the max is 2 and the plotted values become -1, 3 and
        // 4.
        val maxFloat = floatList.maxOrNull() ?: 0F
        val zero = Math.abs(maxFloat)

        val entryList = mutableListOf<Entry>()
        // Each point's index is its x value, so points are evenly spaced.
        floatList.forEachIndexed { index, data ->
            entryList.add(Entry(index.toFloat(), data + zero))
        }
        val lineData = loadListedData(entryList)
        ChartUtils.initListedChartView(lineChartView, lineData)

        helper.setText(R.id.item_listed_name, item.name)
        helper.setText(R.id.item_listed_from, item.company)
        // The pattern ends in a literal percent sign, so 12.345 reads as "12.35%".
        helper.getView<TextView>(R.id.item_listed_val1).setFormattedText("%.2f%%", item.incomeRate)
        helper.setText(R.id.item_listed_val2, String.format("%.2f", item.plRatio))
        helper.getView<TextView>(R.id.item_listed_val3).setFormattedText("$%.2f", item.income)
        helper.setText(R.id.item_listed_val4, String.format("%.2f", item.transactionPeriod))
        // The hour unit is concatenated into the format pattern, so that string must not contain a
        // bare percent sign.
        helper.setText(R.id.item_listed_val5, String.format("%.2f" + mContext.getString(R.string.listed_time_hour), item.averageHoldingTime))
        helper.setText(R.id.item_listed_val6, item.followersCount.toString())

        Glide.with(mContext).load(item.userImg).apply(options).into(helper.getView<ImageView>(R.id.item_listed_photo))

        // Registering the child click sends follow taps to the adapter's child-click listener. The
        // call returns the holder, so the button is fetched in the same chain.
        val btnFollow = helper.addOnClickListener(R.id.item_listed_follow).getView<TextView>(R.id.item_listed_follow)
        // Follow rules, in order. followFlag 1 means already followed and disabled. A logged-in
        // traderType 1 account is disabled. A guest may follow only when price is 0. Everyone else
        // is enabled.
        if (item.followFlag == 1) {
            btnFollow.isEnabled = false
            btnFollow.text = mContext.getString(R.string.listed_follow_order_ed)
        } else {
            if (App.getInstance().isLoggedIn) {
                // traderType is checked before isGuest, so a guest with traderType 1 stays
                // disabled.
                if (App.getInstance().loginParam.traderType != null && App.getInstance().loginParam.traderType == 1) {
                    btnFollow.isEnabled = false
                    btnFollow.text = mContext.getString(R.string.listed_follow_order)
                } else if (App.getInstance().isGuest) {
                    btnFollow.isEnabled = item.price == 0
                    btnFollow.text = mContext.getString(R.string.listed_follow_order)
                } else {
                    btnFollow.isEnabled = true
                    btnFollow.text = mContext.getString(R.string.listed_follow_order)
                }
            } else {
                btnFollow.isEnabled = true
                btnFollow.text = mContext.getString(R.string.listed_follow_order)
            }
        }

        // Each App flag toggles one guide label together with its value: showDepth the fourth,
        // showLogs the fifth, showHelp the sixth. showNotice toggles the follow button.
        if (App.getInstance().showDepth) {
            helper.setVisible(R.id.item_listed_guide_4, true)
            helper.setVisible(R.id.item_listed_val4, true)
        } else {
            helper.setVisible(R.id.item_listed_guide_4, false)
            helper.setVisible(R.id.item_listed_val4, false)
        }

        if (App.getInstance().showLogs) {
            helper.setVisible(R.id.item_listed_guide_5, true)
            helper.setVisible(R.id.item_listed_val5, true)
        } else {
            helper.setVisible(R.id.item_listed_guide_5, false)
            helper.setVisible(R.id.item_listed_val5, false)
        }

        if (App.getInstance().showHelp) {
            helper.setVisible(R.id.item_listed_guide_6, true)
            helper.setVisible(R.id.item_listed_val6, true)
        } else {
            helper.setVisible(R.id.item_listed_guide_6, false)
            helper.setVisible(R.id.item_listed_val6, false)
        }

        if (App.getInstance().showNotice) {
            helper.setVisible(R.id.item_listed_follow, true)
        } else {
            helper.setVisible(R.id.item_listed_follow, false)
        }
    }

    private fun loadListedData(tempData: MutableList<Entry>): LineData {
        // A thin, filled horizontal-bezier line with an empty label, drawing no circles, value
        // labels or horizontal highlight line.
        val set = LineDataSet(tempData, "")
        set.setColor(ContextCompat.getColor(mContext, R.color.btn_selected_bg))
        set.setDrawCircles(false)
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        set.setDrawValues(false)
        set.setDrawHorizontalHighlightIndicator(false)
        set.setLineWidth(1f)
        set.setDrawFilled(true)
        // The fill drawable is applied only on SDK 18 and above. Older versions take the setFillColor(0) path
        // instead.
        if (Utils.getSDKInt() >= 18)
            set.setFillDrawable(ContextCompat.getDrawable(App.getInstance(), R.drawable.fade_yellow))
        else
            set.setFillColor(0)

        // The styled set is wrapped as the only dataset in the returned LineData.
        val dataSets = arrayListOf<ILineDataSet>()
        dataSets.add(set)
        return LineData(dataSets)
    }
}
