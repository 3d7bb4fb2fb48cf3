/*
 * Shows the user's followers in a pull-to-refresh list with running income and amount totals,
 * filtered by two dropdown menus and a follow-type popup. Each filter choice and each refresh
 * calls the presenter's loadFollowers with only the changed filter as a named argument, and
 * scrolling near the end calls loadMore. The presenter answers through the FollowerPagerView
 * callbacks: showFollowers replaces the list, appendFollowers adds to it, and onLoadFailed stops
 * the spinner. Each menu layout's view tag holds its last chosen index, so reopening a menu
 * preselects that entry.
 */
package net.lannevio.copymaster.fragment.follow

import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import net.lannevio.copymaster.R as AppResources
import net.lannevio.copymaster.adapter.follower.MyFollowerAdapter
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.FollowerPagerView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.IMyFollowerPager
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.copymaster.presenter.follower.MyFollowerPresenter
import net.lannevio.copymaster.widget.dialog.FollowTypeSelector
import net.lannevio.copymaster.widget.dialog.ItemSelector
import net.lannevio.marketmaster.appdemo2.R

class MyFollowerFragment:BasicMvpFragment<MyFollowerPresenter>(), FollowerPagerView {
    /**
     * Entries for the left menu; index 0 is also the label shown at start in initView.
     */
    private val menuLeftArray: Array<String> by lazy {resources.getStringArray(R.array.follower_order_state)}
    private val menuRightArray: Array<String> by lazy {resources.getStringArray(R.array.follow_method)}
    private val adapter: MyFollowerAdapter by lazy {MyFollowerAdapter()}
    /**
     * Built on first click of the filter icon, and its selection reloads with only followType
     * passed, leaving the other presenter parameters at their defaults.
     */
    private val filterSelector: FollowTypeSelector by lazy {
        val selector = FollowTypeSelector(hostContext)
        selector.onSelectedListener = object : FollowTypeSelector.OnSelectedListener {
            override fun onSelected(mask: Int, type: String) {
                mvpPresenter?.loadFollowers(followType = type)
            }
        }

        selector
    }
    /**
     * Choosing an entry updates the adapter's order state, the label and the layout tag, then
     * reloads with the index as a string, e.g. index 2 sends orderState "2".
     */
    private val typeSelector: ItemSelector<String> by lazy {
        ItemSelector(hostContext, menuLeftArray.asList()).apply {
            setOnItemSelectedListener(object: ItemSelector.OnItemSelectedListener<String> {
                override fun onItemSelected(item: String?, index: Int) {
                    adapter.setOrderState(index)
                    requireView().findViewById<TextView>(AppResources.id.mf_left_text)
                            .setText(item)
                    requireView().findViewById<LinearLayout>(AppResources.id.mf_left_layout)
                            .setTag(index)

                    mvpPresenter?.loadFollowers(orderState = index.toString())
                }
            })
        }
    }

    /**
     * Same pattern as the left menu, but the adapter is not updated.
     */
    private val accountTypeSelector: ItemSelector<String> by lazy {
        ItemSelector(hostContext, menuRightArray.asList()).apply {
            setOnItemSelectedListener(object: ItemSelector.OnItemSelectedListener<String> {
                override fun onItemSelected(item: String?, index: Int) {
                    requireView().findViewById<TextView>(AppResources.id.mf_right_text)
                            .setText(item)
                    requireView().findViewById<LinearLayout>(AppResources.id.mf_right_layout)
                            .setTag(index)
                    // Index 0 sends an empty accountType and every other index sends "0", e.g.
                    // picking index 3 sends "0".
                    mvpPresenter?.loadFollowers(accountType = if (index == 0) "" else "0")
                }
            })
        }
    }

    override fun initData() {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe)
                .post {
                    requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe)
                            .setRefreshing(true)
                    mvpPresenter?.loadFollowers()
                }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(AppResources.id.mf_recycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(AppResources.id.mf_recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(AppResources.id.mf_recycler).itemAnimator = DefaultItemAnimator()

        // Binding, the empty view and the load-more listener all target the same RecyclerView;
        // load-more is turned off when the first page does not fill the screen.
        adapter.bindToRecyclerView(requireView().findViewById(AppResources.id.mf_recycler))
        adapter.setEmptyView(R.layout.empty_no_news, requireView().findViewById(AppResources.id.mf_recycler))
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The next page arrives in appendFollowers, which ends the load-more state.
            mvpPresenter?.loadMore()
        }, requireView().findViewById(AppResources.id.mf_recycler))

        // left menu
        requireView().findViewById<LinearLayout>(AppResources.id.mf_left_layout).setOnClickListener {
            // The tag is null until a first selection, so the menu opens on index 0; after that it
            // holds the Int written by the listener.
            var index = (it.getTag()?.toString())?.toInt() ?: 0
            typeSelector.show()
            // The title is cleared and the current index is marked on every opening, after show().
            typeSelector.setTitle("")
            typeSelector.setSelectedIndex(index)
        }


        //right menu
        requireView().findViewById<LinearLayout>(AppResources.id.mf_right_layout).setOnClickListener {
            var index = (it.getTag()?.toString())?.toInt() ?: 0
            accountTypeSelector.show()
            accountTypeSelector.setTitle("")
            accountTypeSelector.setSelectedIndex(index)
        }


        requireView().findViewById<ImageView>(AppResources.id.mf_filter).setOnClickListener {
            if (!filterSelector.isShowing) {
                // The isShowing check stops the popup from being shown again while it is open; it
                // drops below the icon, aligned to its end edge and shifted 16 dp to the left.
                filterSelector.showAsDropDown(requireView().findViewById(AppResources.id.mf_filter), DisplayUtils.dp2px(-16F), 0, Gravity.END)
            }}

        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe).setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light)
        // Pulling down reloads with no arguments, so the presenter's default filter values apply.
        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe).setOnRefreshListener {
            mvpPresenter?.loadFollowers()

        }

        // The labels start on entry 0, which matches the default index the click handlers use when
        // no tag is set.
        requireView().findViewById<TextView>(AppResources.id.mf_left_text).setText(menuLeftArray[0])
        requireView().findViewById<TextView>(AppResources.id.mf_right_text).setText(menuRightArray[0])

    }

    override fun createPresenter(): MyFollowerPresenter?{
        return MyFollowerPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_follower
    }

    /**
     * The totals are overwritten with two decimals, e.g. 12.5 becomes "12.50", and the list is
     * replaced rather than extended.
     */
    override fun showFollowers(data: IMyFollowerPager, limit: Int) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe).isRefreshing = false
        requireView().findViewById<TextView>(AppResources.id.mf_income_total).setText(String.format("%.2f", data.totalIncome))
        requireView().findViewById<TextView>(AppResources.id.mf_toll_total).setText(String.format("%.2f", data.totalAmount))
        adapter.setNewData(data.list)
        adapter.loadMoreComplete()

        // A page shorter than the limit is taken as the last one, e.g. 7 items with limit 20 ends
        // load-more, and passing true hides the end footer.
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe).isRefreshing = false
        // Only code 1 shows a toast; every other code just stops the spinner.
        if (code == 1) {
            ToastUtils.show(this, msg!!)
        }
    }

    /**
     * The totals come from the latest page, not a sum across pages, while its items are added
     * after the ones already shown.
     */
    override fun appendFollowers(data: IMyFollowerPager, limit: Int) {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.id.mf_swipe).isRefreshing = false
        requireView().findViewById<TextView>(AppResources.id.mf_income_total).setText(String.format("%.2f", data.totalIncome))
        requireView().findViewById<TextView>(AppResources.id.mf_toll_total).setText(String.format("%.2f", data.totalAmount))
        adapter.addData(data.list)
        adapter.loadMoreComplete()

        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
