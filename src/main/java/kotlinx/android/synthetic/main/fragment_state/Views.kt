// The views of layout fragment_state, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.fragment_state

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lannevio.chart.library.MfChartView
import net.lannevio.marketmaster.appdemo2.R

/**
 * These read the fragment's view through requireView(), which throws IllegalStateException before
 * onCreateView and after onDestroyView, so callers must stay inside that window.
 */
val Fragment.state_recycler: RecyclerView get() = requireView().findViewById(R.id.state_recycler)
/**
 * The cast is to MfChartView from com.lannevio.chart.library; a layout that puts another view
 * class under this id fails here on access.
 */
val Fragment.state_chart_view: MfChartView get() = requireView().findViewById(R.id.state_chart_view)
val Fragment.state_waiting: TextView get() = requireView().findViewById(R.id.state_waiting)
val Fragment.state_mc_code: TextView get() = requireView().findViewById(R.id.state_mc_code)
val Fragment.state_mc_type: TextView get() = requireView().findViewById(R.id.state_mc_type)
/**
 * The mini chart views are separate lookups with no shared parent reference, so showing or hiding
 * the group means reading each one.
 */
val Fragment.state_mini_chart_layout: LinearLayout get() = requireView().findViewById(R.id.state_mini_chart_layout)
val Fragment.state_mini_chart_title_close: TextView get() = requireView().findViewById(R.id.state_mini_chart_title_close)
val Fragment.state_mini_chart_title_open: LinearLayout get() = requireView().findViewById(R.id.state_mini_chart_title_open)
val Fragment.state_mini_chart_title_open_hide: ImageView get() = requireView().findViewById(R.id.state_mini_chart_title_open_hide)
val Fragment.state_mini_chart_title_open_zoom: ImageView get() = requireView().findViewById(R.id.state_mini_chart_title_open_zoom)
/**
 * Each getter searches the whole fragment tree, so code run per row or per price update should
 * read a view once into a local.
 */
val Fragment.tv_contract_sort: TextView get() = requireView().findViewById(R.id.tv_contract_sort)
val Fragment.tv_change_sort: TextView get() = requireView().findViewById(R.id.tv_change_sort)
val Fragment.iv_profile: ImageView get() = requireView().findViewById(R.id.iv_profile)
val Fragment.iv_profile2: ImageView get() = requireView().findViewById(R.id.iv_profile2)
val Fragment.ll_account_info: LinearLayout get() = requireView().findViewById(R.id.ll_account_info)
val Fragment.ll_account_info_details: LinearLayout get() = requireView().findViewById(R.id.ll_account_info_details)
/**
 * Android views must be changed on the main thread; a getter called on another thread finds the
 * view, but using it there is not allowed.
 */
val Fragment.market_quote_loading: ImageView get() = requireView().findViewById(R.id.market_quote_loading)
val Fragment.rl_addwatchlist: RelativeLayout get() = requireView().findViewById(R.id.rl_addwatchlist)
val Fragment.tv_addwatchlist: TextView get() = requireView().findViewById(R.id.tv_addwatchlist)
val Fragment.tv_account_info_default_title: TextView get() = requireView().findViewById(R.id.tv_account_info_default_title)
val Fragment.tv_account_info_default_value: TextView get() = requireView().findViewById(R.id.tv_account_info_default_value)
/**
 * The account detail values are eight separate TextViews; filling them all performs eight tree
 * searches.
 */
val Fragment.tv_account_info_detail_value_accountId: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_accountId)
val Fragment.tv_account_info_detail_value_settle_currency: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_settle_currency)
val Fragment.tv_account_info_detail_value_usable_margin: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_usable_margin)
val Fragment.tv_account_info_detail_value_balance: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_balance)
val Fragment.tv_account_info_detail_value_floating_pl: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_floating_pl)
val Fragment.tv_account_info_detail_value_equity: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_equity)
val Fragment.tv_account_info_detail_value_credit_limit: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_credit_limit)
val Fragment.tv_account_info_detail_value_margin_ratio: TextView get() = requireView().findViewById(R.id.tv_account_info_detail_value_margin_ratio)
