/*
 * Displays one TransitionHistory, passed in the intent, as labelled text rows. initView reads the
 * item, turns each field into display text, pairs it with a label resource and adds one TextView
 * per pair. start is the way in: it puts the item in the ITEM extra as a Serializable.
 */
package net.lannevio.copymaster.activity.history

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.connection.message.MessageMapping
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.sqlite.TransitionHistory
import net.lannevio.marketmaster.appdemo2.R

/** One entry of the transaction log, field by field. */
class TransactionHistoryDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_transaction_history_details

    override fun initView() {
        findViewById<TextView>(R.id.top_bar_title).text = getString(R.string.history_details_title)
        findViewById<ImageView>(R.id.top_bar_back).setOnClickListener { finish() }
        // A missing extra, or one of another type, ends the screen before any row is built.
        val item = intent.getSerializableExtra(EXTRA_ITEM) as? TransitionHistory ?: return finish()
        // Both dates print with this pattern in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // With iStatus 0, the message field is used as the status key; otherwise the code itself
        // is. Either one is looked up as a string.
        val status = if (item.iStatus == 0) item.iStatusMsg else item.iStatus
        // The side is the buy/sell name for iType, falling back to sBuySell if that lookup throws
        // or returns null. The status text is the mapped message, with %s filled by sRef; with no
        // mapping the raw key is shown, so status 3 with no entry shows "3".
        val rows = listOf(
            R.string.history_details_id to item.sTransactionID,
            R.string.history_details_ref to item.sRef,
            R.string.history_details_contract to (ProductRepository.findProduct(item.contract)?.showName() ?: item.contract),
            R.string.history_details_side to (runCatching { ConvertUtils.getBuySellTypeName(this, item.iType) }.getOrNull() ?: item.sBuySell),
            R.string.history_details_rate to item.dRequestRate.toString(),
            R.string.history_details_amount to item.dAmount.toString(),
            R.string.history_details_status to (MessageMapping.getMessage(this, status.toString(), LocaleUtils.getLocale())
                ?.let { if (it.contains("%s")) String.format(it, item.sRef) else it } ?: status.toString()),
            R.string.history_details_created to item.CreateDate?.let { sdf.format(it) },
            R.string.history_details_updated to item.dateLastUpdate?.let { sdf.format(it) }
        )
        val list = findViewById<LinearLayout>(R.id.history_details_list)
        for ((label, value) in rows) {
            list.addView(TextView(this).apply {
                setPadding(24, 12, 24, 12)
                // Any null value, such as a missing date, is shown as "-".
                text = "${getString(label)}: ${value ?: "-"}"
            })
        }
    }

    override fun initData() {
    }

    companion object {
        private const val EXTRA_ITEM = "ITEM"

        @JvmStatic
        fun start(context: Context, item: TransitionHistory) {
            // The item travels as a Serializable extra and is read back in initView.
            context.startActivity(Intent(context, TransactionHistoryDetailsActivity::class.java).putExtra(EXTRA_ITEM, item))
        }
    }
}
