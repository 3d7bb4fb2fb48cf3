/*
 * Builds the account ("me") screen: it toggles the visibility of its panels and wires click
 * handlers from the App.instance flags and from the login state reported through the MineView
 * callbacks. initView sets the listeners and the visibility that depend only on flags, and
 * MinePresenter is asked to refresh whenever the fragment resumes or is shown again. The callbacks
 * onAccountLogin/onNotLogin, onAccountType, onAccountIsTrader and onAccountIsAnchor overwrite
 * overlapping views, so the last one to run decides what is shown. The balance text shares the
 * cached DataCache.instance.account with onUpdateDataNews, and the eye toggle controls whether it
 * is shown at all.
 */
package net.lannevio.copymaster.fragment.home

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_my.*
import net.lannevio.copymaster.activity.LogInActivity
import net.lannevio.copymaster.activity.me.ContactWayActivity
import net.lannevio.copymaster.activity.me.FollowManagerActivity
import net.lannevio.copymaster.activity.me.FollowOrderManageActivity
import net.lannevio.copymaster.activity.me.MessageActivity
import net.lannevio.copymaster.activity.me.NotifyManageActivity
import net.lannevio.copymaster.activity.me.SettingsActivity
import net.lannevio.copymaster.activity.me.SubscriptionsActivity
import net.lannevio.copymaster.activity.play.MyLiveActivity
import net.lannevio.copymaster.activity.strategy.StrategyActivity
import net.lannevio.copymaster.activity.wallet.MyWalletActivity
import net.lannevio.copymaster.activity.web.GuideActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.MineView
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.LoginParam
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.group_news.news.MyCollectActivity
import net.lannevio.copymaster.helpers.ConvertUtils
import net.lannevio.copymaster.presenter.home.MinePresenter
import net.lannevio.copymaster.widget.dialog.LoginDialog
import net.lannevio.marketmaster.appdemo2.R

class MeFragment : EventBusFragment<MinePresenter>(), MineView {
    /**
     * Avatar options: circle crop, with me_avatar as both placeholder and error image; built
     * lazily on the first Glide load in onNotLogin.
     */
    private val options by lazy {
        RequestOptions.circleCropTransform()
            .placeholder(R.drawable.me_avatar)
            .error(R.drawable.me_avatar)
    }

    override fun initView() {
        //眼睛点击事件
        me_money_visible.setOnCheckedChangeListener { _, isChecked ->
            me_total.text = if (isChecked) {
                // The balance is read from the cache when the toggle flips, and a missing account
                // formats as 0.0; unchecked masks the value with four asterisks.
                ConvertUtils.instance.formatCurrency(DataCache.instance.account?.balance ?: 0.0)
            } else {
                "****"
            }
        }

        me_settings.setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }
        me_service.setOnClickListener {

            GuideActivity.start(mContext)
        }
        // Guests get the change dialog; any other user gets the func_not_found toast, as for
        // me_money below.
        me_account.setOnClickListener {
            if (App.instance.isGuest) showChangeDialog() else
                ToastUtils.show(this, R.string.func_not_found)
        }
        me_money.setOnClickListener {
            if (App.instance.isGuest) showChangeDialog() else
                ToastUtils.show(this, R.string.func_not_found)
        }

        // me_msg, me_service, me_notice, me_money and me_ghost_register get their visibility only
        // here; none of the login callbacks change it later.
        if (App.instance.showSwap) me_msg.visibility =
            View.VISIBLE
        else me_msg.visibility = View.GONE

        me_msg.setOnClickListener {  //消息
            startActivity(Intent(mContext, MessageActivity::class.java))
        }

        me_call_service
            .setOnClickListener {  // 联系我们
                startActivity(Intent(mContext, ContactWayActivity::class.java))
            }


        me_notice.setOnClickListener { //消息通知
            // Notification settings need a logged-in user; otherwise the login dialog opens
            // instead.
            if (App.instance.isLoggedIn) NotifyManageActivity.start(mContext)
            else LoginDialog(mContext).show()
        }

        if (App.instance.showNews) me_service.visibility =
            View.VISIBLE
        else me_service.visibility = View.GONE

        if (App.instance.showPush) me_notice.visibility =
            View.VISIBLE
        else me_notice.visibility = View.GONE

        if (App.instance.clearOnLogout) {
            me_money.visibility = View.GONE
        } else {
            me_money.visibility = View.VISIBLE
        }

        if (App.instance.allowStopOrder) {
            me_ghost_register.visibility = View.VISIBLE
        } else {
            me_ghost_register.visibility = View.GONE
        }


    }

    @SuppressLint("SetTextI18n")
    override fun onAccountLogin(account: LoginParam) {
        if (App.instance.allowLimitOrder) {
            me_wallet.visibility = View.VISIBLE
            me_strategy.visibility = View.VISIBLE
            me_follow_order.visibility = View.VISIBLE
        } else {
            me_wallet.visibility = View.GONE
            me_strategy.visibility = View.GONE
            me_follow_order.visibility = View.GONE
        }
        me_details.visibility = View.VISIBLE
        me_account_layout.visibility = View.VISIBLE
        me_account_tips.visibility = View.GONE
        me_ghost_login1.visibility = View.GONE
        me_ghost_layout.visibility = View.GONE
        me_client_layout.visibility = View.VISIBLE
        me_my_property.visibility = View.VISIBLE
        if (App.instance.allowPartialFill) {
            ll_my_collect.visibility = View.VISIBLE
        }
        // Only traderType 1 shows the account id type badge; any other value hides it.
        if (account.traderType == 1) {
            me_account_id_type.visibility = View.VISIBLE
        } else
            me_account_id_type.visibility = View.GONE

        me_head_portrait.setOnClickListener {
        }
        me_wallet.setOnClickListener {
            // type is compared as a string, so only the exact text "0" opens the change dialog
            // instead of the wallet.
            if (account.type == "0") showChangeDialog() else {
                startActivity(
                    Intent(
                        mContext,
                        MyWalletActivity::class.java
                    )
                )
            }
        }
        ll_my_collect.setOnClickListener {
            MyCollectActivity.start(activity)
        }
        if (App.instance.showRate) {
            ll_my_collect.visibility = View.VISIBLE
        } else {
            ll_my_collect.visibility = View.GONE
        }
        // The currency label falls back to "USD" when the cached account or its settleCurr is
        // null.
        me_tips1.text =
            getString(R.string.account_money) + " " + (DataCache.instance.account?.settleCurr ?: "USD")

        if(App.instance.clearOnLogout) {
            val cl_user_params = cl_user
                .layoutParams as LinearLayout.LayoutParams
            // 190 dp converted to pixels, e.g. density 2.0 gives 380 px. The cast needs a
            // LinearLayout parent, and context!! needs the fragment to be attached.
            cl_user_params.height = (190 * context!!.resources.displayMetrics.density).toInt()

            cl_user.layoutParams = cl_user_params
        }
    }

    /**
     * Logged-out layout: hides the account panels and rebinds login, register and wallet to guest
     * actions.
     */
    override fun onNotLogin() {
        if (App.instance.allowLimitOrder) {
            me_wallet.visibility = View.VISIBLE
            me_strategy.visibility = View.VISIBLE
            me_follow_order.visibility = View.VISIBLE
        } else {
            me_wallet.visibility = View.GONE
            me_strategy.visibility = View.GONE
            me_follow_order.visibility = View.GONE
        }
        me_account_layout.visibility = View.GONE
        me_account_tips.visibility = View.VISIBLE
        // With allowStopOrder the whole guest block (login and register) is shown; otherwise only
        // the single login button.
        if (App.instance.allowStopOrder) {
            me_ghost_login1.visibility = View.GONE
            me_ghost_layout.visibility = View.VISIBLE
        } else {
            me_ghost_login1.visibility = View.VISIBLE
            me_ghost_layout.visibility = View.GONE
        }

        me_details.visibility = View.GONE
        me_client_layout.visibility = View.GONE
        me_account_id_type.visibility = View.GONE
        me_my_property.visibility = View.GONE
        ll_my_collect.visibility = View.GONE
        // The total is reset to 0.00 only while it is visible; a masked total keeps its asterisks.
        if (me_money_visible.isChecked) {
            me_total.text = "0.00"
        }
        me_ghost_login.setOnClickListener {
            LogInActivity.start(mContext)
        }
        me_ghost_login1.setOnClickListener {
            LogInActivity.start(mContext)
        }
        me_ghost_register.setOnClickListener {

            RegisterActivity.start(mContext)
        }
        me_head_portrait.setOnClickListener {
        }
        me_wallet.setOnClickListener {
            showChangeDialog()
        }
        // Resets the avatar to the default drawable through the circle-crop options.
        Glide.with(mContext)
            .load(R.drawable.me_avatar)
            .apply(options)
            .into(me_head_portrait)

        if(App.instance.clearOnLogout) {
            val cl_user_params = cl_user
                .layoutParams as LinearLayout.LayoutParams
            // The logged-out header is 240 dp, taller than the 190 dp logged-in header.
            cl_user_params.height = (240 * context!!.resources.displayMetrics.density).toInt()

            cl_user.layoutParams = cl_user_params
        }
    }

    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment with hide/show does not call onResume, so a refresh is requested here
        // as well.
        if (!hidden) mvpPresenter?.refresh()
    }

    override fun onResume() {
        super.onResume()

        println("debugging onResume triggered")
        mvpPresenter?.refresh()

        mRootView.findViewById<View>(R.id.top_bar_nav)?.apply {
            // The top bar is optional, hence the safe call. It is visible only when the global
            // setting "force_black" is 1, and an absent setting counts as 0.
            visibility = if (Settings.Global.getInt(mActivity.contentResolver, "force_black", 0) == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    }


    override fun createPresenter(): MinePresenter? {
        return MinePresenter(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onAccountType(type: Int) {
        val type_status = if (type == 1) {
            getString(R.string.account_real)
        } else {
            getString(R.string.account_exp)
        }
        me_number.text =
            type_status + " " + (App.instance.loginParam?.accountId ?: "")

        // The label and these handlers test different values: with type 2 the label reads exp, yet
        // deposit shows the toast, because only type 0 opens the change dialog.
        me_deposit.setOnClickListener {
            if (type == 0) showChangeDialog() else ToastUtils.show(this, R.string.func_not_found)
        }
        me_draw.setOnClickListener {
            if (type == 0) showChangeDialog() else ToastUtils.show(this, R.string.func_not_found)
        }

        // With allowTrailing the header becomes 220 dp; without it the client layout is hidden. A
        // later onAccountLogin sets it visible again, so call order matters.
        if (App.instance.allowTrailing) {
            val cl_user_params = cl_user
                .layoutParams as LinearLayout.LayoutParams
            cl_user_params.height = (220 * context!!.resources.displayMetrics.density).toInt()

            cl_user.layoutParams = cl_user_params
        } else {
            me_client_layout.visibility = View.GONE
        }
    }

    override fun onAccountIsTrader(tradeType: Int?) {
        // 1 shows the trader block, 2 the normal block, 999 both, and any other value, null
        // included, hides both. Handlers are attached only to blocks that are shown.
        when (tradeType) {
            1 -> {
                me_lump_trader.visibility = View.VISIBLE
                me_lump_normal.visibility = View.GONE

                me_strategy.setOnClickListener {  //策略管理跳转
                    val intent = Intent(mContext, StrategyActivity::class.java)
                    startActivity(intent)
                }
                me_follow_order.setOnClickListener {
                    FollowOrderManageActivity.start(mContext)
                }
            }
            2 -> {
                me_lump_trader.visibility = View.GONE
                me_lump_normal.visibility = View.VISIBLE
                me_subscript.setOnClickListener {
                    startActivity(
                        Intent(
                            mContext,
                            SubscriptionsActivity::class.java
                        )
                    )
                }
                me_follow.setOnClickListener {
                    startActivity(Intent(mContext, FollowManagerActivity::class.java))
                }
            }
            999 -> {
                me_lump_trader.visibility = View.VISIBLE
                me_lump_normal.visibility = View.VISIBLE
                me_strategy.setOnClickListener {  //策略管理跳转
                    val intent = Intent(mContext, StrategyActivity::class.java)
                    startActivity(intent)
                }
                me_follow_order.setOnClickListener {
                    FollowOrderManageActivity.start(mContext)
                }
                me_subscript.setOnClickListener {
                    startActivity(
                        Intent(
                            mContext,
                            SubscriptionsActivity::class.java
                        )
                    )
                }
                me_follow.setOnClickListener {
                    startActivity(Intent(mContext, FollowManagerActivity::class.java))
                }
            }
            else -> {
                me_lump_trader.visibility = View.GONE
                me_lump_normal.visibility = View.GONE
            }
        }
        // me_strategy ends up visible only when both allowLimitOrder and showSound are set,
        // overriding what the login callbacks chose if this runs after them.
        if (App.instance.allowLimitOrder) {
            if (App.instance.showSound)
                me_strategy.visibility = View.VISIBLE
            else
                me_strategy.visibility = View.GONE
        } else {
            me_strategy.visibility = View.GONE
        }

    }

    override fun onAccountIsAnchor(isExpert: Boolean) {
        // The live entry needs both an expert account and allowMarketOrder; its click handler is
        // attached only in that case.
        if (isExpert && App.instance.allowMarketOrder) {
            me_player.visibility = View.VISIBLE
            me_player.setOnClickListener {
                MyLiveActivity.start(mContext)
            }
        } else {
            me_player.visibility = View.GONE
        }
    }

    override fun onUpdateDataNews(data: MessageEvent<*>) {
        // Codes 10 and 34 refresh the balance, but only when it is unmasked; 84 switches to the
        // logged-out layout; every other code is ignored.
        when (data.code) {
            10, 34 -> {
                if (me_money_visible.isChecked) {
                    val balance = DataCache.instance.account?.balance ?: 0.0
                    me_total.text =
                        ConvertUtils.instance.formatCurrency(balance)
                }
            }
            84 -> {
                onNotLogin()
            }
        }
    }
}
