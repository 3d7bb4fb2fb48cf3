/*
 * Hosts the home quote screen: a StateFragment child shows contract rows, and this fragment drives
 * its title bar, switching lists, filtering and opening search or watchlist editing. When
 * useBackupService is on, tapping the title opens a wheel dialog that swaps the child between the
 * quote list and the watchlist, while the filter icon opens a lazily built ContractTypeSelector
 * that applies a FilterType. Event-bus messages arrive in onUpdateDataNews, which handles some
 * codes here and forwards the rest to the child only while it is visible. Codes 48, 49 and 50 set
 * skipToTrade, which the next onResume consumes to show the child again.
 */
package net.lannevio.copymaster.fragment.home

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.watchlist.EditWatchlistActivity
import net.lannevio.copymaster.activity.watchlist.SearchContractActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.FilterType
import net.lannevio.copymaster.bean.FromActivity
import net.lannevio.copymaster.bean.ListType
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.fragment.home.deal.StateFragment
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.copymaster.presenter.home.StatePresenter
import net.lannevio.copymaster.product.ProductManager
import net.lannevio.copymaster.widget.dialog.ContractTypeSelector
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog
import net.lannevio.copymaster.widget.dialog.QuotePageWheelSelector as WheelSelectorDialog
import net.lannevio.marketmaster.appdemo2.R

class QuoteFragment : EventBusFragment<NullPresenter>() {

    /**
     * One-shot flag: set by event codes 48, 49 or 50 and cleared in onResume after the child is
     * shown.
     */
    private var skipToTrade = false

    companion object {
        private const val STATE_TAG: String = "STATE"
        private const val TRADE_TAG: String = "TRADE"
    }

    /**
     * Reuses a child the fragment manager restored under STATE_TAG after recreation, so a second
     * StateFragment is not created; otherwise a new instance is made on first access.
     */
    private val stateFragment: StateFragment by lazy {
        childFragmentManager.findFragmentByTag(STATE_TAG) as? StateFragment ?: StateFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_quote_ma
    }

    override fun createPresenter(): NullPresenter? {
        return null
    }


    private fun initFragments() {
        val transaction =childFragmentManager.beginTransaction()
        // Adds the child only when it is neither attached nor found by tag and showSpread is on;
        // if nothing is added, an empty transaction is still committed.
        if (!stateFragment.isAdded && childFragmentManager.findFragmentByTag(STATE_TAG) == null && App.getInstance().showSpread) {
            transaction.add(R.id.deal_fragment, stateFragment, STATE_TAG)
            transaction.show(stateFragment)
        }
        transaction.commit()
    }

    override fun initView() {
        initFragments()
        if (App.getInstance().useBackupService) {
            requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.id.search /*search*/).visibility = View.VISIBLE
            val textView = requireView().findViewById<TextView>(AppResources.id.tv_title/*tv_title*/)
            textView.setOnClickListener {
                // Wheel index 0 selects the quote list and index 1 the watchlist; the same array
                // supplies the title text.
                val dataList2: Array<String> = resources.getStringArray(R.array.quote_type)
                val dialog = WheelSelectorDialog(
                    requireContext(), dataList2,
                    (stateFragment.mvpPresenter as StatePresenter).listType
                )
                dialog.onSelectedListener = object : WheelSelectorDialog.OnSelectedListener {
                    override fun onSelected(index: Int) {
                        // Any selection first restores the unfiltered icon and resets the child's
                        // list, so a previous filter does not carry into the next list.
                        requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).setImageResource(R.drawable.nav_filter)
                        stateFragment.resetList()
                        if (index == 0) {
                            (requireView().findViewById<TextView>(AppResources.id.tv_title/*tv_title*/)).text = (dataList2[index])
                            stateFragment.changeList(ListType.QUOTELIST)
                            requireView().findViewById<ImageView>(AppResources.id.edit /*edit*/).visibility = View.GONE
                        } else if (index == 1) {
                            // A logged-out user picking the watchlist keeps the current title and
                            // list and gets the hint dialog, unless dirty is set or it is already
                            // showing.
                            if (!App.getInstance().isLoggedIn) {
                                if (!App.getInstance().dirty && !hintDialog.isShowing) hintDialog.show()
                            } else{
                                (requireView().findViewById<TextView>(AppResources.id.tv_title/*tv_title*/)).text = (dataList2[index])
                                stateFragment.changeList(ListType.WATCHLIST)
                                requireView().findViewById<ImageView>(AppResources.id.edit /*edit*/).visibility = View.VISIBLE
                            }
                        }
                        updateFilterDisplay()
                    }

                }
                dialog.show()
            }
        } else {
            requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.id.search /*search*/).visibility = View.GONE
            // With the feature off, the title loses its compound drawables and gets no click
            // listener, so the list cannot be switched.
            requireView().findViewById<TextView>(AppResources.id.tv_title/*tv_title*/).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // This listener is set in both branches; whether the icon can be tapped depends on the
        // visibility set by updateFilterDisplay.
        requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).setOnClickListener { v ->
            if (!pop.isShowing) {
                // Drops the popup 0 dp sideways and 8 dp below the icon, aligned to its end edge,
                // then passes it the contract types the child's adapter currently holds.
                pop.showAsDropDown(
                    v,
                    DisplayUtils.dp2px(0f),
                    DisplayUtils.dp2px(8f), Gravity.END
                )
                pop.updateFilterAvailableType(stateFragment.getAdapterListContractType())
            }
        }
        requireView().findViewById<ImageView>(AppResources.id.search/*search*/).setOnClickListener {
            SearchContractActivity.launch(
                activity,
                FromActivity.QUOTE, null
            )
        }
        requireView().findViewById<ImageView>(AppResources.id.edit/*edit*/).setOnClickListener {
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    EditWatchlistActivity::class.java
                )
            )
        }
        updateFilterDisplay()
    }

    private fun updateFilterDisplay() {
        // Shows the icon only when useBackupService is on and the adapter has more than one
        // contract type; with exactly one type, filtering could not narrow anything, so it stays
        // hidden.
        if (stateFragment.getAdapterListContractType().size > 1 && App.getInstance().useBackupService) {
            requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // Shows the child once after a trade-related event, then clears the flag so later resumes
        // skip this.
        if (skipToTrade) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.show(stateFragment)
            transaction.commit()
            skipToTrade = false
        }
        // filter icon may need to be hidden even the layout is just returned to active
        updateFilterDisplay()
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            // These codes only set the flag and are not forwarded to the child.
            48, 49, 50 -> skipToTrade = true
            10 -> {
                // Code 10 recomputes total profit unless clearOnLogout is set, then forwards the
                // event if the child is visible.
                if (!App.getInstance().clearOnLogout) {
                    ProductManager.calTotalProfit(App.getInstance().isLoggedIn)
                }
                if (stateFragment.isVisible) stateFragment.onUpdateDataNews(data)
            }

            // Code 129 only re-evaluates the filter icon, and code 84 resets the screen to the
            // quote list.
            129 -> updateFilterDisplay()

            84 -> refreshLogoutUI()
            else -> if (stateFragment.isVisible) stateFragment.onUpdateDataNews(data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Built on first use from hostContext, so the hint dialog is created once and reused.
     */
    private val hintDialog: HintOfLoveDialog by lazy { HintOfLoveDialog(hostContext) }

    /**
     * Returns the title, list and edit icon to the first quote_type entry; it runs on code 84 and
     * is public for other callers.
     */
    fun refreshLogoutUI() {
        val dataList2: Array<String> = resources.getStringArray(R.array.quote_type)
        requireView().findViewById<TextView>(AppResources.id.tv_title/*tv_title*/).text=dataList2[0]
        stateFragment.changeList(ListType.QUOTELIST)
        requireView().findViewById<ImageView>(AppResources.id.edit /*edit*/).visibility = View.GONE
        updateFilterDisplay()
    }

    /**
     * Built once on first tap and reused, so the listener below keeps capturing the same selector
     * to dismiss.
     */
    private val pop: ContractTypeSelector by lazy {
        val contractTypeSelector = ContractTypeSelector(requireContext())
        contractTypeSelector.onSelectedListener = object : ContractTypeSelector.OnSelectedListener {
            override fun onSelected(index: Int, type: String) {
                // Index 0 shows the plain icon and any other index the selected one.
                if (index == 0) {
                    requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).setImageResource(R.drawable.nav_filter)
                } else {
                    requireView().findViewById<ImageView>(AppResources.id.filter/*filter*/).setImageResource(R.drawable.nav_filter_selected)
                }
                stateFragment.applyFilter(
                    when (index) {
                        0 -> FilterType.ALL
                        1 -> FilterType.FOREX
                        2 -> FilterType.BULLION
                        3 -> FilterType.COMMODITY
                        4 -> FilterType.INDEX
                        5 -> FilterType.CRYPTO
                        else -> FilterType.ALL
                    }
                )
                // The popup closes itself after the filter is applied.
                contractTypeSelector.dismiss()
            }

        }
        return@lazy contractTypeSelector
    }


    override fun initData() {}


}
