/*
 * Drives the trading screen: a header of account figures that can be masked, plus a tabbed
 * ViewPager of child fragments whose set and titles depend on the App flags clearOnLogout and
 * autoReconnect. initView builds the fragment list, wires the pager, tab layout and buttons, then
 * draws the header through updateHide, which reads DataCache.instance.account. The presenter made
 * in createPresenter reports back through showAccountData. Bus events reach onUpdateDataNews,
 * which refreshes the account, forwards events to a child fragment by fixed index, or changes
 * page. A page request can wait in tradePageIndex until onResume or onHiddenChanged applies it and
 * resets it to -1.
 */
package net.lannevio.copymaster.fragment.home.deal

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import net.lannevio.copymaster.AppResources.ViewIds
import net.lannevio.copymaster.activity.LogInActivity
import net.lannevio.copymaster.activity.history.ProfitHistoryActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.AccountDataView as TradeView
import net.lannevio.copymaster.basic.setProfitText
import net.lannevio.copymaster.bean.DataAccount
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.trade.position.MoreFragment
import net.lannevio.copymaster.trade.position.PositionFragment
import net.lannevio.copymaster.fragment.home.position.PositionHistoryFragment
import net.lannevio.copymaster.trade.position.PositionSummaryFragment
import net.lannevio.copymaster.trade.position.TradePositionFragment
import net.lannevio.copymaster.presenter.home.AccountPresenter as TradePresenter
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.copymaster.helpers.PreferenceDelegate as Share
import net.lannevio.marketmaster.appdemo2.R

class TradeFragment : EventBusFragment<TradePresenter>(), TradeView {
    /**
     * Tab titles are picked with the same flag checks as the fragment list in initView.
     * getPageTitle indexes this array by pager position, so each array needs at least as many
     * entries as its matching list has fragments (4, 4 or 3).
     */
    private val tabName by lazy {
        if(App.getInstance().clearOnLogout)
            resources.getStringArray(R.array.trade_tab_mf)
        else if(App.getInstance().autoReconnect)
            resources.getStringArray(R.array.trade_tab)
        else
            resources.getStringArray(R.array.trade_tab_with_no_profit)
    }

    /**
     * Index of a page waiting to be shown, read and written through PreferenceDelegate under the
     * key TRADE_PAGE_INDEX; -1 is its default and means nothing is waiting.
     */
    private var tradePageIndex by Share("TRADE_PAGE_INDEX", -1)

    override fun initData() {


        // The century_nav_tc drawable is loaded into the banner only when logged out and the
        // language code is anything other than "sc"; otherwise the banner keeps what the layout
        // gives it.
        if (!App.getInstance().isLoggedIn() && LocaleUtils.getLanguageCode() != "sc"){
            Glide.with(mContext)
                .load(R.drawable.century_nav_tc)
                .into(requireView().findViewById<ImageView>(ViewIds.trade_banner))

        }


    }

    /**
     * Child pages in pager order. Event routing uses fixed indexes into this list: with
     * clearOnLogout, TradePositionFragment sits at index 2; without it, at index 1, and index 2
     * holds PositionHistoryFragment or MoreFragment depending on autoReconnect.
     */
    private val fragments = ArrayList<EventBusFragment<*>>()
    override fun initView() {
        // Cleared first so a rebuilt view does not append a second set of pages to the list.
        fragments.clear()
        if(App.getInstance().clearOnLogout) {
            fragments.add(PositionFragment())
            fragments.add(PositionSummaryFragment())
            fragments.add(TradePositionFragment())
            fragments.add(MoreFragment())
        }else {
            fragments.add(PositionFragment())
            fragments.add(TradePositionFragment())
            if(App.getInstance().autoReconnect) {
                fragments.add(PositionHistoryFragment())
                fragments.add(MoreFragment())
            }else{
                fragments.add(MoreFragment())
            }
        }
        // The register link appears only when allowStopOrder is set; otherwise GONE removes it
        // from the layout.
        if (App.getInstance().allowStopOrder){
            requireView().findViewById<TextView>(ViewIds.trading_register).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(ViewIds.trading_register).visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.trading_login).setOnClickListener {
            LogInActivity.start(mContext, 0)
        }

        requireView().findViewById<TextView>(ViewIds.trading_register).setOnClickListener {
            RegisterActivity.start(mContext)
        }

        // Toggles masking: the icon and the account number switch here, and updateHide then
        // redraws the six figures to match the new isHide.
        requireView().findViewById<ImageView>(ViewIds.iv_hide).setOnClickListener {
            isHide = !isHide
            when (isHide) {
                true -> {
                    requireView().findViewById<ImageView>(ViewIds.iv_hide).setImageResource(R.drawable.trade_asset_hide)
                    requireView().findViewById<TextView>(ViewIds.century_total_val_account_no).text = "******"
                }
                false -> {
                    requireView().findViewById<ImageView>(ViewIds.iv_hide).setImageResource(R.drawable.trade_asset_show)
                    requireView().findViewById<TextView>(ViewIds.century_total_val_account_no).text = App.getInstance().loginParam.accountId
                }
            }
            updateHide()
        }

        // setupWithViewPager takes its tab labels from the adapter's getPageTitle, so the adapter
        // must be set before it. An offscreenPageLimit of 1 keeps one page on each side of the
        // current one alive.
        requireView().findViewById<ViewPager>(ViewIds.century_pager).adapter = TabAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(ViewIds.century_pager).offscreenPageLimit = 1
        requireView().findViewById<TabLayout>(ViewIds.century_layout).setupWithViewPager(requireView().findViewById(ViewIds.century_pager))
        // First draw of the header; isHide starts true, so the figures open masked.
        updateHide()
    }

    /**
     * Shared by the click handler, updateHide, onHiddenChanged and onResume; it starts true, so
     * the figures and the account number stay masked until the eye icon is tapped.
     */
    private var isHide = true
    /**
     * Redraws the header from DataCache.instance.account. With no cached account it only logs and
     * returns, leaving the previous text untouched. Masked mode still shows the settlement
     * currency, but it replaces every figure with asterisks and resets the profit colour.
     */
    fun updateHide() {
        if(DataCache.instance.account == null) {
            Logger.log("updateHide: DataCache.instance.account is null ?")
        } else {
            Logger.log("updateHide: DataCache.instance.account not null ?")
        }

        if (DataCache.instance.account == null)
        {
            return
        }

        when (isHide) {
            true  -> {
                requireView().findViewById<TextView>(ViewIds.century_total_val_settle_curr).text = DataCache.instance.account!!.settleCurr

                requireView().findViewById<TextView>(ViewIds.century_total_val_equity).text = "******"
                requireView().findViewById<TextView>(ViewIds.century_total_val_free_margin).text = "******"
                requireView().findViewById<TextView>(ViewIds.century_total_val_balance).text = "******"
                requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).text = "******"
                requireView().findViewById<TextView>(ViewIds.century_total_val_credit_limit).text = "******"
                requireView().findViewById<TextView>(ViewIds.century_total_val_margin_ratio).text = "******"
                // context!! throws if the fragment has no context when this runs.
                requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).setTextColor(ContextCompat.getColor(context!!, R.color.main_content))
            } else -> {
                requireView().findViewById<TextView>(ViewIds.century_total_val_settle_curr).text = DataCache.instance.account!!.settleCurr

                requireView().findViewById<TextView>(ViewIds.century_total_val_equity).text = ConvertUtils.formatCurrency(DataCache.instance.account!!.marginLevel)
                requireView().findViewById<TextView>(ViewIds.century_total_val_free_margin).text = ConvertUtils.formatCurrency(DataCache.instance.account!!.marginFree)
                requireView().findViewById<TextView>(ViewIds.century_total_val_balance).text = ConvertUtils.formatCurrency(DataCache.instance.account!!.balance)
                val pl = ConvertUtils.formatCurrency(DataCache.instance.account!!.profit)

                // The profit colour depends on the sign and on pendingLogin: a profit of 12.5 is
                // green when pendingLogin is true and red when it is false, -12.5 gets the
                // reverse, and exactly 0.0 uses main_content.
                if (DataCache.instance.account!!.profit > 0.0) {
                    val color = if(App.getInstance().pendingLogin) { ContextCompat.getColor(context!!, R.color.green) } else { ContextCompat.getColor(context!!, R.color.red) }
                    requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).setTextColor(color)
                } else if (DataCache.instance.account!!.profit < 0.0) {
                    val color = if(App.getInstance().pendingLogin) { ContextCompat.getColor(context!!, R.color.red) } else { ContextCompat.getColor(context!!, R.color.green) }
                    requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).setTextColor(color)
                } else {
                    requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).setTextColor(ContextCompat.getColor(context!!, R.color.main_content))
                }
                requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).text = pl
                requireView().findViewById<TextView>(ViewIds.century_total_val_equity).text = ConvertUtils.formatCurrency(DataCache.instance.account!!.equity)
                requireView().findViewById<TextView>(ViewIds.century_total_val_credit_limit).text = ConvertUtils.formatCurrency(DataCache.instance.account!!.credit)

                // Margin levels above this are shown as "-"
                if (DataCache.instance.account!!.marginLevel > 99999) {
                    requireView().findViewById<TextView>(ViewIds.century_total_val_margin_ratio).text = "-"
                } else {
                    // The ratio is scaled by 100 before formatting, so a marginLevel of 1.5 shows
                    // as formatCurrency(150.0) followed by "%". The 99999 cap is checked on the
                    // raw value, before scaling.
                    requireView().findViewById<TextView>(ViewIds.century_total_val_margin_ratio).text = "${ConvertUtils.formatCurrency(DataCache.instance.account!!.marginLevel * 100)}%"
                }

            }
        }
    }

    /**
     * Whatever the result code, the pager moves to the page whose index equals requestCode.
     * ViewPager clamps an out-of-range index to the nearest valid page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem = requestCode
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // -1 means no page is pending: the pager stays where it is. A pending page is shown once.
            if (tradePageIndex >= 0) {
                requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem = tradePageIndex
                tradePageIndex = -1
            }

            // When the fragment is shown again, the account number is redrawn from
            // DataCache.accountNo, masked when isHide is set.
            requireView().findViewById<TextView>(ViewIds.century_total_val_account_no).text = if (isHide) "******" else DataCache.accountNo.toString()
        }
    }



    /**
     * Logs whether an account is cached. Then, if logged in, it redraws the account number from
     * loginParam.accountId and asks the presenter to refresh the account.
     */
    override fun onResume() {
        if(DataCache.instance.account == null) {
            Logger.log("onResume: DataCache.instance.account is null ?")
        } else {
            Logger.log("onResume: DataCache.instance.account not null ?")
        }
        super.onResume()
        val isLoggedIn1 = App.getInstance().isLoggedIn()
        if (isLoggedIn1) {
            if (isHide){
                requireView().findViewById<TextView>(ViewIds.century_total_val_account_no).text = "******"
            }else {
                requireView().findViewById<TextView>(ViewIds.century_total_val_account_no).text = App.getInstance().loginParam.accountId
            }

            // mvpPresenter is nullable, so no refresh is requested when there is no presenter.
            mvpPresenter?.refreshAccount()
        }
        // The pending page is cleared once applied, also when the pager is already on it, so a
        // later resume leaves the page the user chose.
        if (tradePageIndex >= 0) {
            if (requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem != tradePageIndex) {
                requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem = tradePageIndex
            }
            tradePageIndex = -1
        }
    }
    override fun createPresenter(): TradePresenter? {
        return TradePresenter(this)

    }
    /**
     * Backs the pager with the outer fragments list and tabName array, so both must be ready
     * before the adapter is set.
     */
    inner class TabAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, such
            // as one restored after recreation, instead of the one in the list. Storing it back
            // keeps the index-based routing in onUpdateDataNews aimed at the attached instance.
            val item = super.instantiateItem(container, position)
            if (item is EventBusFragment<*>) fragments[position] = item
            return item
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return tabName[position]
        }
    }
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            // Ignored when logged out. Otherwise the account is refreshed, and the event goes on
            // only to the current page, and only if that fragment is both added and visible.
            5 -> {
                if (!App.getInstance().isLoggedIn()) return
                mvpPresenter?.refreshAccount()
                if (fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].isAdded && fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].isVisible) {
                    fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].onUpdateDataNews(data)
                    return
                }
            }
            // Always goes to TradePositionFragment, whose index depends on clearOnLogout.
            6 -> {
                if (App.getInstance().clearOnLogout) {
                    fragments[2].onUpdateDataNews(data)
                    return
                } else {
                    fragments[1].onUpdateDataNews(data)
                    return
                }
            }
            // Always goes to index 2: TradePositionFragment with clearOnLogout, otherwise
            // PositionHistoryFragment or MoreFragment.
            7 -> {
                fragments[2].onUpdateDataNews(data)
                return
            }
            // Same handling as code 5.
            8, 10 -> {
                if (!App.getInstance().isLoggedIn()) return
                mvpPresenter?.refreshAccount()
                if (fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].isAdded && fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].isVisible) {
                    fragments[requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem].onUpdateDataNews(data)
                    return
                }
            }
            // Same routing as code 6.
            21 -> {
                if (App.getInstance().clearOnLogout) {
                    fragments[2].onUpdateDataNews(data)
                    return
                } else {
                    fragments[1].onUpdateDataNews(data)
                    return
                }
            }
            // Only queues page 0; the pager moves on the next onResume or onHiddenChanged(false).
            48 -> {
                tradePageIndex = 0
            }
            49 -> {
                // Unlike 48 and 55, event 49 jumps immediately. It also stores the index, so the
                // next resume or show keeps that page, then clears it.
                if (App.getInstance().clearOnLogout) {
                    tradePageIndex = 2
                } else {
                    tradePageIndex = 1
                }
                 requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem = tradePageIndex
            }
            // With clearOnLogout, the profit history opens as an activity; otherwise page 2 is
            // queued for the next resume or show.
            50 -> {
                if (App.getInstance().clearOnLogout) {
                    startActivity(Intent(mContext, ProfitHistoryActivity::class.java))
                } else {
                    tradePageIndex = 2
                }
            }
            55 -> {
                tradePageIndex = 0
            }
            56 -> {
                // Jumps to page 2 at once and leaves the queued index untouched.
                requireView().findViewById<ViewPager>(ViewIds.century_pager).currentItem = 2
            }
            57 -> {
                // Opens the profit history activity whatever the flags.
                startActivity(Intent(mContext, ProfitHistoryActivity::class.java))
            }
        }
    }

    /**
     * With clearOnLogout, the passed account is ignored and the header is redrawn from DataCache
     * through updateHide, which honours isHide. Otherwise the figures come straight from the
     * argument with two decimals, whatever isHide holds.
     */
    override fun showAccountData(account: DataAccount) {
        if(App.getInstance().clearOnLogout) {
            updateHide()
        }
        else{
            requireView().findViewById<TextView>(ViewIds.century_total_val_balance).text = "%.2f".format(account.nowEquity)
            requireView().findViewById<TextView>(ViewIds.century_total_val_free_margin).text = "%.2f%%".format(account.nowMarginLevel)
            requireView().findViewById<TextView>(ViewIds.century_total_val_equity).text = "%.2f".format(account.nowMargin)
            val floatingPNL = "%.2f".format(account.profit)
            requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl).text = floatingPNL
            // setProfitText receives the same view, format and profit, so it writes the floating
            // profit text again from the same value.
            setProfitText(requireView().findViewById<TextView>(ViewIds.century_total_val_floating_pl), "%.2f", account.profit)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_trade
    }
}
