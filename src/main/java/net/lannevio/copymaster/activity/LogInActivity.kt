/*
 * Runs a tabbed login screen in which a ViewPager shows one or two LoginFragment pages, with tab
 * titles taken from a string array. initView builds the fragment list and attaches the adapter,
 * and initData selects the tab index passed in the launch intent. currentIndex follows the
 * selected page, and login events received through EventBus on the main thread are forwarded by
 * code to the fragment at that index. The back button either asks that fragment to cancel or
 * finishes the activity with RESULT_CANCELED.
 */
package net.lannevio.copymaster.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import common.chat.util.account.ChatAccountHelper
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_log_in.*
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.connection.bean.ConnectionCallback
import net.lannevio.copymaster.fragment.LoginFragment
import net.lannevio.copymaster.helpers.Logger
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogInActivity : BaseActivity() {

    /**
     * Index of the page that receives login events and back presses. It follows page changes, is
     * stored on pause and put back on resume.
     */
    private var currentIndex: Int = 0

    /**
     * Titles are looked up by page position, so the array needs at least as many entries as there
     * are pages, or getPageTitle throws.
     */
    private val tabName: Array<String> by lazy {
        resources.getStringArray(R.array.trade_type)
    }
    /**
     * List order defines page order: index 0 is always newInstance(1), and index 1 is
     * newInstance(0) when it is present.
     */
    private val fragments = ArrayList<LoginFragment>()
    private val adapter: LoginPagerAdapter by lazy {
        LoginPagerAdapter(supportFragmentManager)
    }

    override fun initData() {

        val selected = intent.getIntExtra(EXTRA_LOGIN_TAB_SELECTED, 0)
        login_view_pager.currentItem = selected
        // This reads back the pager's item instead of reusing selected, so currentIndex matches
        // the page actually shown.
        currentIndex = login_view_pager.currentItem
    }

    override fun getLayoutId(): Int = R.layout.activity_log_in

    override fun initView() {
        top_bar_back.setOnClickListener {
            // When logged in, the visible fragment handles the cancel itself and the activity
            // stays open.
            if (App.getInstance().isLoggedIn){
                fragments[currentIndex].onCancelLogin()
            }else{
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
        // Clearing first keeps a repeated initView from adding duplicate pages.
        fragments.clear()
        fragments.add(LoginFragment.newInstance(1))

        // The page count is therefore 1 or 2; with showBadge false, tab index 1 has no page.
        if (App.getInstance().showBadge) {
            fragments.add(LoginFragment.newInstance(0))
        }
        login_view_pager.adapter = adapter
        login_view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
            }
        })
        login_tab_layout.tabMode = TabLayout.MODE_FIXED
        ViewCompat.setElevation(login_tab_layout, 10.0f)
        login_tab_layout.setupWithViewPager(login_view_pager)
    }

    override fun onDestroy() {
        hideLoadingDialog()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            // Code 8 is a login success. The fragment is always notified, but the dialog is hidden
            // and the activity finished only when loginParam is non-null; otherwise the screen
            // stays open.
            8 ->{
                fragments[currentIndex].onLoginSuccess()
                val current = App.getInstance()
                current.loginParam?.let {
                    if ( App.getInstance().reconnectChat ){
                        ChatAccountHelper.login(this, it.IMUserName, null)
                    }
                    this.hideLoadingDialog()
                    finish()
                }

            }
            66 -> {
                Logger.log("NOTIFY_CONNECTION_GATEWAY")
                fragments[currentIndex].onLoginGateway()
            }
            64 -> {
                // Failures are passed on with type 1 and the message text.
                fragments[currentIndex].onLoadFailed(1, data.msg.toString())
            }

            85 -> {
                // The cast requires msg to be a Boolean; any other type throws ClassCastException.
                val result = data.msg as Boolean
                if (data.code == 85 && result) {
                    App.getInstance().switchServer()
                    ToastUtils.show(this, getString(R.string.tips_server_error_content))
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The current page is saved here and put back in onResume, so currentIndex and the pager
        // agree after returning.
        currentIndex = login_view_pager.currentItem
    }

    override fun onResume() {
        super.onResume()
        login_view_pager.currentItem = currentIndex
    }

    inner class LoginPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = fragments[position]
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The FragmentManager may return a restored fragment instead of calling getItem, so
            // the list slot is replaced with the instance actually attached. This keeps
            // fragments[currentIndex] pointing at the live page.
            val fragment = super.instantiateItem(container, position) as LoginFragment
            fragments[position] = fragment
            return fragment
        }
        override fun getCount(): Int = fragments.size
        override fun getPageTitle(position: Int): CharSequence? {
            return tabName[position]
        }
    }

    /****************************************************************************
    EventBus事件处理
     *****************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(messageHandlerBean: ConnectionCallback) {
        val eventCode = messageHandlerBean.eventCode()

        when {
            // Only event code 2 is handled, by calling message() and discarding its result; every
            // other code is ignored.
            eventCode == 2 -> {
                messageHandlerBean.message()
            }
        }

    }

    companion object {
        private const val EXTRA_LOGIN_TAB_SELECTED = "LOGIN_TAB_SELECTED"

        /**
         * Start login activity
         *
         * @param mContext
         * @param tab index of the tab to select
         */
        @JvmStatic
        fun start(mContext: Context, tab: Int = 0) {
            val intent = Intent(mContext, LogInActivity::class.java)
            // The tab index travels as an extra and is read back in initData, defaulting to 0.
            intent.putExtra(EXTRA_LOGIN_TAB_SELECTED, tab)
            mContext.startActivity(intent)
        }

    }
}
