/*
 * Runs the app's home screen: a pull-to-refresh scroll view holding a banner carousel, paged
 * three-column grids of products and of masters, guide and gift images, and shortcut tiles, each
 * section shown or hidden by flags on App.getInstance(). MainHomePresenter does the loading and
 * calls back through the HomeView methods here, which rebuild the ViewPagers from RecyclerViews or
 * ImageViews. A main-thread Handler rotates the banners every 4 seconds while bannerIsAutoCycle is
 * true, onHiddenChanged switches that flag, and onDestroyView clears queued messages. A pull to
 * refresh asks the presenter to reload, and hideLoading or onLoadFailed stops the spinner. Events
 * reaching onUpdateDataNews either pass price ticks to the presenter or reload product data.
 */
package net.lannevio.copymaster.fragment.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshScrollView
import com.handmark.pulltorefresh.library.internal.ObservableScrollView

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.EconomicsNewsActivity
import net.lannevio.copymaster.activity.NewsCalendarActivity
import net.lannevio.copymaster.activity.me.CreateExpAccountActivity
import net.lannevio.copymaster.activity.web.GuideActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.activity.web.WebVideoActivity
import net.lannevio.copymaster.adapter.home.BannerPagerAdapter
import net.lannevio.copymaster.adapter.home.HomeMasterAdapter
import net.lannevio.copymaster.adapter.home.HomeProductAdapter
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.HomeView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.Banner
import net.lannevio.copymaster.bean.HomeMaster
import net.lannevio.copymaster.bean.HomeProduct
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.ui.dialog.NotificationGuideDialog
import net.lannevio.copymaster.ui.util.NotifyGuard
import net.lannevio.copymaster.group_news.group.ChatGroupActivity
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.copymaster.live.listener.ItemClickListener
import net.lannevio.copymaster.presenter.home.MainHomePresenter
import net.lannevio.marketmaster.appdemo2.R

/**
 * Views are looked up through requireView() each time they are used, so every presenter callback
 * and handler message must arrive while the fragment's view exists, or requireView throws
 * IllegalStateException.
 */
class MainFragment : EventBusFragment<MainHomePresenter>(), HomeView {

    /**
     * Pages of the banner carousel, rebuilt on every showBanners call; its size is the modulus the
     * handler uses and the more-than-one test in onHiddenChanged.
     */
    private val bannerViews = arrayListOf<ImageView>()
    /**
     * Last page the handler moved the carousel to; onHiddenChanged resumes rotation from here when
     * the fragment is shown again.
     */
    private var bannerCurrentPosition = 0
    /**
     * Gate for rotation; only onHiddenChanged changes it, so a message sent while it is false is
     * consumed without moving the pager and without queuing a follow-up.
     */
    private var bannerIsAutoCycle = false

    /**
     * Corners rounded by 5 pixels with full disk caching; only jumpToBanner and showBanner apply
     * these options.
     */
    private val glideOptions: RequestOptions by lazy {
        RequestOptions.bitmapTransform(RoundedCorners(5))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    }
    /**
     * One adapter per product page, stored in page order by showHomeProducts so that index i
     * matches page i of the product pager.
     */
    private val productAdapters by lazy { arrayListOf<HomeProductAdapter>() }

    /**
     * The Handler has no explicit Looper, so it uses the looper of the thread that builds the
     * fragment. Each message's what field is the next page index; handling it selects that page
     * and queues what plus one after 4000 ms, so one message keeps a chain going until the flag
     * drops or the queue is cleared.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The index wraps here, not when it is sent: with 3 banners a message with what 5
            // shows page 5 % 3 = 2.
            val position = msg.what % bannerViews.size
            if (bannerIsAutoCycle) {
                requireView().findViewById<ViewPager>(AppResources.ViewIds.home_banner_vp).setCurrentItem(position)
                bannerCurrentPosition = position
                // The next index is sent unwrapped, e.g. 2 becomes 3, and the modulo above turns
                // it back to 0 on delivery.
                sendEmptyMessageDelayed(bannerCurrentPosition + 1, 4000)
            }
        }
    }

    /**
     * False when the user has blocked notifications for the app, the only case in which the guide
     * dialog may appear.
     */
    private fun isNotificationEnabled(): Boolean {
        val manager = NotificationManagerCompat.from(mContext)
        return manager.areNotificationsEnabled()
    }

    /**
     * Shows the guide only when notifications are off and NotifyGuard reports it has not been
     * shown. Cancel adds no action here; confirm opens the system settings for this app.
     */
    private fun showNotificationGuide() {
        if (isNotificationEnabled()) {
            return
        }
        if (NotifyGuard.isGuideShown()) {
            return
        }
        val dialog = NotificationGuideDialog(context)
        dialog.setClickListener(object : ItemClickListener {
            override fun onClickView(view: View?, obj: Any) {
                // The dialog must pass the clicked view; a null view throws on this non-null
                // assertion.
                when (view!!.id) {
                    R.id.tv_cancel -> {
                    }

                    R.id.tv_define -> {
                        // 跳转到通知设置页面
                        try {
                            val intent = Intent()
                            // On API 26 and up the Intent gets the app notification settings
                            // action with the package extra; on API 25 it gets only the package
                            // and uid extras; below that it stays empty.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.putExtra("android.provider.extra.APP_PACKAGE", context?.packageName)
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("android.provider.extra.CHANNEL_ID", context?.applicationInfo?.uid)
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                intent.putExtra("app_package", context?.packageName)
                                intent.putExtra("app_uid", context?.applicationInfo?.uid)
                            }
                            // An exception from startActivity, such as no activity matching the
                            // Intent, drops into the catch block below.
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // 出现异常则跳转到应用详情页面
                            val intent = Intent()
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            // Builds a package: URI for this app so the fallback lands on its
                            // details page in system settings.
                            intent.data = Uri.fromParts("package", context?.packageName, null)
                            startActivity(intent)
                        }
                    }
                }
            }
        })
        dialog.show()
    }

    /**
     * Data load goes through updateProductList, the same path the reload events in
     * onUpdateDataNews take.
     */
    override fun initData() {
        updateProductList()
    }

    /**
     * Wires the top bar fade, the refresh and click listeners and the delayed notification check,
     * then applies the App flags to section visibility. Several views are set by more than one
     * flag block, and the later block wins.
     */
    override fun initView() {
        val tvTitle = requireView().findViewById<TextView>(AppResources.ViewIds.top_bar_name)
        tvTitle.text = getString(R.string.app_name)

        // The top bar and the home tab start fully transparent so they match scroll position 0
        // before any scroll event arrives.
        var view = mRootView.findViewById<View>(R.id.top_bar_nav).apply {
            alpha = 0f
        }
        // 先将默认 alpha 设为 0
        var viewTab = requireView().findViewById<RelativeLayout>(AppResources.ViewIds.top_bar_home).apply {
            alpha = 0f
        }

        // Scroll distance in pixels, 116 dp, over which the top bar fades in; for example 348 px
        // at a density of 3.
        val topBarOffset = DisplayUtils.dp2px(116f)
        requireView().findViewById<PullToRefreshScrollView>(AppResources.ViewIds.home_main_sv).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ScrollView> {
            // A pull reloads banners, products and data. The spinner is stopped by hideLoading
            // or onLoadFailed.
            override fun onRefresh(refreshView: PullToRefreshBase<ScrollView>) {
                // Banners, products and data are requested again; the spinner keeps running until
                // hideLoading or onLoadFailed calls onRefreshComplete.
                mvpPresenter?.loadBanners()
                mvpPresenter?.loadProducts()
                mvpPresenter?.loadData()
                // Shows the time of this pull, formatted as yyyy-MM-dd HH:mm:ss, as the header's
                // last-updated label.
                refreshView.getLoadingLayoutProxy(true, false)
                    .setLastUpdatedLabel(resources!!.getString(R.string.update_time) + ": " + ConvertUtils.instance.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
            }

        })

        (requireView().findViewById<PullToRefreshScrollView>(AppResources.ViewIds.home_main_sv).refreshableView as ObservableScrollView).setOnObservableScrollViewListener(object : ObservableScrollView.OnObservableScrollViewListener {
            // The top bar and tab fade in as scrollY goes from 1 up to topBarOffset, while the two
            // floating home icons fade out by the complementary amount.
            override fun onObservableScrollViewListener(x: Int, scrollY: Int, oldx: Int, oldy: Int) {
                // Zero or negative scroll positions count as the top: bar hidden, icons fully
                // opaque.
                if (scrollY <= 0) {
                    // 回到顶部，完全透明
                    view.alpha = 0f
                    viewTab.alpha = 0f
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).alpha = 1f
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).alpha = 1f
                } else if (scrollY >= 1 && scrollY < topBarOffset) {
                    // 渐变区域 alpha
                    view.alpha = scrollY.toFloat() / topBarOffset
                    viewTab.alpha = scrollY.toFloat() / topBarOffset
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).alpha = 1f - (scrollY.toFloat() / topBarOffset)
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).alpha = 1f - (scrollY.toFloat() / topBarOffset)
                } else {
                    // 滑过阈值，完全不透明
                    view.alpha = 1f
                    viewTab.alpha = 1f
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).alpha = 1f
                    requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).alpha = 1f

                }
            }
        })

        // The top-bar and floating left icons share this behaviour: pass the presenter's canClick
        // check, then open the chat group if logged in or show the login prompt otherwise.
        requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_left).setOnClickListener {
            if (mvpPresenter!!.canClick(it)) {
                if (App.getInstance().isLoggedIn) {
                    ChatGroupActivity.start(activity)
                } else {
                    showTipsLoginDialog()
                }
            }
        }

        requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).setOnClickListener {
            if (mvpPresenter!!.canClick(it)) {
                if (App.getInstance().isLoggedIn) {
                    ChatGroupActivity.start(activity)
                } else {
                    showTipsLoginDialog()
                }
            }
        }

        // The two right icons open the guide screen directly, without the canClick check the left
        // icons use.
        requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_right).setOnClickListener {
            GuideActivity.start(mContext)
        }
        requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).setOnClickListener {
            GuideActivity.start(mContext)
        }
        requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_news).setOnClickListener {
            if (mvpPresenter!!.canClick(it)) {
                startActivity(Intent(activity, EconomicsNewsActivity::class.java))
            }
        }

        // Debounces with the view's tag holding the last accepted click time. Clicks at 1000, 1300
        // and 1600 ms: 1000 is stored, 1300 is 300 ms later and ignored, 1600 is 600 ms after the
        // stored time and passes.
        requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_calendar).setOnClickListener {
            // With no tag yet the last time is 0, so the first click always passes.
            val lastClickTime = it.tag?.toString()?.toLong() ?: 0L
            val currentTime = System.currentTimeMillis()
            // 500毫秒内多次点击只处理第一次
            if (currentTime - lastClickTime < 500) {
                return@setOnClickListener
            }
            // Only accepted clicks update the tag, so the 500 ms window counts from the last click
            // that opened the screen.
            it.tag = currentTime

            startActivity(Intent(mContext, NewsCalendarActivity::class.java))
        }

        requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_guest).setOnClickListener {
            // The clearOnLogout flag picks the target: the register screen started with mode 2, or
            // the experience account screen.
            if (App.getInstance().clearOnLogout) {
                RegisterActivity.start(mContext, 2)
            } else {
                CreateExpAccountActivity.start(mContext)
            }
        }

        requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_client).setOnClickListener {
            RegisterActivity.start(mContext)
        }

        // The first banner and product load happens here; data comes through initData.
        mvpPresenter?.loadBanners()
        mvpPresenter?.loadProducts()
        // GlobalScope is not bound to the fragment, so the coroutine still runs after the fragment
        // leaves. The isAdded and isFinishing checks after the 3 second wait keep the dialog from
        // opening for a detached fragment or a closing activity.
        GlobalScope.launch {
            delay(3000) // 等待 3 秒后检查
            mActivity.runOnUiThread {
                if (isAdded && !mActivity.isFinishing) {
                    showNotificationGuide()
                }
            }
        }

        // Each flag sets its views to VISIBLE or GONE, never INVISIBLE, so hidden sections take no
        // layout space.
        if (App.getInstance().showChart) {
            requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_left).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_left).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_left).visibility = View.GONE
        }

        if (App.getInstance().showNews) {
            requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_right).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(AppResources.ViewIds.home_icon_right).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.top_bar_right).visibility = View.GONE
        }

        if (App.getInstance().showAlerts) {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_news).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_calendar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_news).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_calendar).visibility = View.GONE
        }

        if (App.getInstance().showHistory) {
            requireView().findViewById<TextView>(AppResources.ViewIds.main_title_master).visibility = View.VISIBLE
            requireView().findViewById<ViewPager>(AppResources.ViewIds.home_master_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(AppResources.ViewIds.main_title_master).visibility = View.GONE
            requireView().findViewById<ViewPager>(AppResources.ViewIds.home_master_view).visibility = View.GONE
        }

        // home_gift_title and main_gift_now are set again by the showSwap block below; with
        // showSettings true and showSwap false they end up GONE.
        if (App.getInstance().showSettings) {
            requireView().findViewById<TextView>(AppResources.ViewIds.home_gift_title).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_gift_now).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(AppResources.ViewIds.home_gift_title).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_gift_now).visibility = View.GONE
        }

        if (App.getInstance().allowMarketOrder) {
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_showing_bg).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_showing_bg).visibility = View.GONE
        }

        if (App.getInstance().allowStopOrder) {
            requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_client).visibility = View.VISIBLE
            requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_guest).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_client).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.main_to_reg_guest).visibility = View.GONE
        }

        if (App.getInstance().showSpread) {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_product_rl).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.home_product_rl).visibility = View.GONE

        }

        // When true this also re-shows the gift title and image, overriding the showSettings
        // block. updateBanners can later hide the guide views again when showAccount is false.
        if (App.getInstance().showSwap) {
            requireView().findViewById<ViewPager>(AppResources.ViewIds.home_banner_vp).visibility = View.VISIBLE
            requireView().findViewById<TextView>(AppResources.ViewIds.home_guide_title).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_guide_left).visibility = View.VISIBLE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_7).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_guide_right).visibility = View.VISIBLE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_8).visibility = View.VISIBLE
            requireView().findViewById<TextView>(AppResources.ViewIds.home_gift_title).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_gift_now).visibility = View.VISIBLE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_9).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ViewPager>(AppResources.ViewIds.home_banner_vp).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.home_guide_title).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_guide_left).visibility = View.GONE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_7).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_guide_right).visibility = View.GONE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_8).visibility = View.GONE
            requireView().findViewById<TextView>(AppResources.ViewIds.home_gift_title).visibility = View.GONE
            requireView().findViewById<ImageView>(AppResources.ViewIds.main_gift_now).visibility = View.GONE
            requireView().findViewById<View>(AppResources.ViewIds.main_guide_9).visibility = View.GONE
        }

        // main_title_master and home_master_view were already set by the showHistory block; this
        // later block decides their final visibility.
        if (App.getInstance().showCommission) {
            requireView().findViewById<TextView>(R.id.main_title_master).visibility = View.VISIBLE
            requireView().findViewById<ViewPager>(R.id.home_master_view).visibility = View.VISIBLE
            requireView().findViewById<RadioGroup>(R.id.home_master_points).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.main_guide_5).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.main_title_master).visibility = View.GONE
            requireView().findViewById<ViewPager>(R.id.home_master_view).visibility = View.GONE
            requireView().findViewById<RadioGroup>(R.id.home_master_points).visibility = View.GONE
            requireView().findViewById<View>(R.id.main_guide_5).visibility = View.GONE
        }
    }

    /**
     * Public entry point; initData and the reload event codes in onUpdateDataNews all end up at
     * the presenter's loadData.
     */
    fun updateProductList() {
        mvpPresenter?.loadData()
    }

    /**
     * Rebuilds the carousel from scratch. A null or empty list leaves an empty pager with no dots.
     * A single banner gets no dot and no page listener, and the handler is not touched.
     */
    override fun showBanners(banners: List<Banner>?) {
        bannerViews.clear()
        requireView().findViewById<RadioGroup>(R.id.home_banner_point).removeAllViews()
        banners?.forEach { banner ->
            val imageView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
            }
            Glide.with(mContext).load(banner.imgUrl).into(imageView)
            imageView.setOnClickListener {
                GuideActivity.start(mContext, banner.title, banner.linkUrl)
            }
            bannerViews.add(imageView)
            // Dots are added only when there are at least two banners, so dot index i matches page
            // i.
            if (banners.size > 1) {
                val radioButton = RadioButton(context).apply {
                    setButtonDrawable(0)
                    setBackgroundResource(R.drawable.banner_point)
                }
                requireView().findViewById<RadioGroup>(R.id.home_banner_point).addView(radioButton)
            }
        }

        requireView().findViewById<ViewPager>(R.id.home_banner_vp).adapter = BannerPagerAdapter(bannerViews)
        if (banners != null && banners.size > 1) {
            // Keeps the dot at the selected page checked; this relies on having one dot per page,
            // which holds in this branch.
            requireView().findViewById<ViewPager>(R.id.home_banner_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    (requireView().findViewById<RadioGroup>(R.id.home_banner_point).getChildAt(position) as RadioButton).isChecked = true
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
            (requireView().findViewById<RadioGroup>(R.id.home_banner_point).getChildAt(0) as RadioButton).isChecked = true
            // Clearing the queue first leaves exactly one rotation chain after the message below
            // is sent.
            handler.removeCallbacksAndMessages(null)
            // Message 0 moves the pager only if bannerIsAutoCycle is already true; otherwise it is
            // consumed without effect.
            handler.sendEmptyMessage(0)
        }
    }

    /**
     * Splits the list into pages of three, e.g. 7 masters give pages of 3, 3 and 1. Each page is a
     * three-column grid whose item click opens the video screen for that item's aid. A null list
     * leaves the pager and dots unchanged.
     */
    override fun showHomeMasters(masters: List<HomeMaster>?) {
        if (masters != null) {
            val lists = masters.chunked(3)
            if (lists != null) {
                val views = arrayListOf<RecyclerView>()
                requireView().findViewById<RadioGroup>(R.id.home_master_points).removeAllViews()
                lists.forEach { models ->
                    val recyclerView = RecyclerView(mActivity)
                    val homeMasterAdapter = HomeMasterAdapter(mContext)
                    recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    recyclerView.adapter = homeMasterAdapter
                    recyclerView.itemAnimator = DefaultItemAnimator()
                    homeMasterAdapter.bindToRecyclerView(recyclerView)
                    homeMasterAdapter.disableLoadMoreIfNotFullPage()
                    homeMasterAdapter.setNewData(models)
                    homeMasterAdapter.setOnItemClickListener { adapter, _, position ->
                        val homeMaster = adapter.getItem(position) as HomeMaster
                        WebVideoActivity.start(mContext, homeMaster.aid)
                    }
                    // Unlike the banners, every page gets a dot, including when there is only one
                    // page.
                    views.add(recyclerView)
                    val radioButton = RadioButton(context).apply {
                        // Dots are fixed at 8 dp square, converted to pixels for the current
                        // screen.
                        width = ConvertUtils.instance.dp2px(mContext, 8F)
                        height = ConvertUtils.instance.dp2px(mContext, 8F)
                        setButtonDrawable(0)
                        setBackgroundResource(R.drawable.master_point)
                    }
                    requireView().findViewById<RadioGroup>(R.id.home_master_points).addView(radioButton)

                }
                // The pager adapter is replaced on every call, so pages from an earlier call do
                // not remain.
                requireView().findViewById<ViewPager>(R.id.home_master_view).adapter = BannerPagerAdapter(views)
                if (views.size > 1) {
                    requireView().findViewById<ViewPager>(R.id.home_master_view).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageSelected(position: Int) {
                            (requireView().findViewById<RadioGroup>(R.id.home_master_points).getChildAt(position) as RadioButton).isChecked = true
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }

                    })
                }
                (requireView().findViewById<RadioGroup>(R.id.home_master_points).getChildAt(0) as? RadioButton)?.isChecked = true
            }
        }
    }

    /**
     * With showAccount on, the first banner fills the left guide image and the last fills the
     * right one; with one banner both show the same image. The list must be non-empty, since
     * first() throws NoSuchElementException on an empty list. With the flag off, the guide images,
     * title and dividers are hidden.
     */
    override fun updateBanners(banners: List<Banner>) {
        if (App.getInstance().showAccount) {
            val banner1 = banners.first()
            Glide.with(mContext).load(banner1.imgUrl).into(requireView().findViewById(R.id.main_guide_left))
            requireView().findViewById<ImageView>(R.id.main_guide_left).setOnClickListener {
                GuideActivity.start(mContext, banner1.title, banner1.linkUrl)
            }
            val banner2 = banners.last()
            Glide.with(mContext).load(banner2.imgUrl).into(requireView().findViewById(R.id.main_guide_right))
            requireView().findViewById<ImageView>(R.id.main_guide_right).setOnClickListener {
                GuideActivity.start(mContext, banner2.title, banner2.linkUrl)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.main_guide_left).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.main_guide_right).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.home_guide_title).visibility = View.GONE
            requireView().findViewById<View>(R.id.main_guide_7).visibility = View.GONE
            requireView().findViewById<View>(R.id.main_guide_8).visibility = View.GONE
        }
    }

    /**
     * Hiding stops rotation. Showing restarts it from bannerCurrentPosition only when there are at
     * least two banners; with fewer, the flag stays as it was.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        when {
            hidden -> {
                bannerIsAutoCycle = false
            }

            bannerViews.size > 1 -> {
                bannerIsAutoCycle = true
                // Clearing pending messages before sending keeps a single rotation chain when the
                // fragment is shown several times in a row.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(bannerCurrentPosition)
            }
        }
    }

    /**
     * The presenter gets this fragment as its HomeView, and its results come back through the
     * callbacks below.
     */
    override fun createPresenter(): MainHomePresenter? {
        return MainHomePresenter(this)
    }

    /**
     * Code -1 shows the service-not-found toast and code 1 the no-master toast; other codes show
     * nothing. In every case the refresh spinner is stopped.
     */
    override fun onLoadFailed(code: Int, msg: String?) {
        when (code) {
            -1 -> {
                ToastUtils.show(this, R.string.not_found_service)
            }

            1 -> {
                ToastUtils.show(this, R.string.tips_not_found_master)
            }
        }
        requireView().findViewById<PullToRefreshScrollView>(AppResources.ViewIds.home_main_sv).onRefreshComplete()
    }

    /**
     * Pages of three products, each a three-column grid. productAdapters is cleared and refilled
     * in the same order, so showHomeProduct can find a page's adapter by index; an empty list
     * leaves no pages and no adapters.
     */
    override fun showHomeProducts(product: List<HomeProduct>) {
        val iterate = product.chunked(3)
        val views = arrayListOf<RecyclerView>()
        productAdapters.clear()
        iterate.forEach { items ->
            val recyclerView = RecyclerView(mActivity)
            val adapter = HomeProductAdapter(mContext).apply {
                setProducts(items)
            }
            recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()
            views.add(recyclerView)
            productAdapters.add(adapter)
        }
        requireView().findViewById<ViewPager>(AppResources.ViewIds.home_product_vp).adapter = BannerPagerAdapter(views)
    }

    /**
     * Ends the pull-to-refresh animation started in onRefresh.
     */
    override fun hideLoading() {
        requireView().findViewById<PullToRefreshScrollView>(AppResources.ViewIds.home_main_sv).onRefreshComplete()
    }

    /**
     * Loads the banner into the gift image with the rounded options, and a tap opens the guide
     * screen with the banner's title and link.
     */
    override fun jumpToBanner(banner: Banner) {
        Glide.with(mContext).load(banner.imgUrl).apply(glideOptions).into(requireView().findViewById(AppResources.ViewIds.main_gift_now))
        requireView().findViewById<ImageView>(AppResources.ViewIds.main_gift_now).setOnClickListener {
            GuideActivity.start(mContext, banner.title, banner.linkUrl)
        }
    }

    /**
     * A tap does not open a screen here; it posts a MessageEvent with code 51 and an empty message
     * on the default EventBus, a code this fragment's onUpdateDataNews ignores.
     */
    override fun showBanner(banner: Banner) {
        Glide.with(mContext).load(banner.imgUrl).apply(glideOptions).into(requireView().findViewById(AppResources.ViewIds.main_showing_bg))
        requireView().findViewById<ImageView>(AppResources.ViewIds.main_showing_bg).setOnClickListener {
            EventBus.getDefault().post(MessageEvent(51, ""))
        }
    }

    /**
     * Code 10 must carry a RecievePriceTick in msg, or the cast throws ClassCastException. Codes
     * 65, 80 and 82 reload data through updateProductList, and other codes are ignored.
     */
    override fun onUpdateDataNews(data: MessageEvent<*>) {
        when (data.code) {
            10 -> {
                mvpPresenter?.updatePrice(data.msg as RecievePriceTick)
            }

            65, 80, 82 -> {
                updateProductList()
            }
        }
    }

    /**
     * The position is used directly as a page index into productAdapters, so it must be below the
     * page count from the last showHomeProducts, or the lookup throws IndexOutOfBoundsException.
     */
    override fun showHomeProduct(position: Int, product: HomeProduct) {
        productAdapters[position].setProduct(product)
    }

    /**
     * Queued rotation messages are removed before the view goes away, since a later message would
     * call requireView() and throw.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The layout must contain every view ID looked up in this class, because findViewById returns
     * null for missing IDs and the Kotlin calls here treat the result as non-null.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }
}
