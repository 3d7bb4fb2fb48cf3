/*
 * Hosts the bottom-tab home screen: a lazily built list of page fragments, chosen by App flags, is
 * shown one page at a time as the user checks radio buttons in home_native. The tab listener maps
 * each button to a list position. It also records, in the index fields, where the pages addressed
 * by role (main, quote, state, list, showing, me) sit. onEventMessage, onActivityResult and
 * onRestart then use those fields to route EventBus messages, results and tab jumps. showFragment
 * is the path that swaps pages and keeps currentIndex and the status bar colour in step, and a
 * receiver registered in initialize is released in onDestroy.
 */
package net.lannevio.copymaster.activity

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.hyphenate.chat.EMMessage
import common.chat.util.account.ChatAccountHelper
import common.chat.util.notice.MessageNotifier
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.basic.NetworkChangeReceiver
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.chat.dialog.LoginPointDialog
import net.lannevio.copymaster.fragment.home.DealFragment
import net.lannevio.copymaster.fragment.home.HomeTradeFragment
import net.lannevio.copymaster.fragment.home.ListedFragment
import net.lannevio.copymaster.fragment.home.MainFragment
import net.lannevio.copymaster.fragment.home.MeFragment
import net.lannevio.copymaster.fragment.home.QuoteFragment
import net.lannevio.copymaster.fragment.home.ShowingFragment
import net.lannevio.copymaster.widget.dialog.HintOfLoveDialog
import net.lannevio.marketmaster.appdemo2.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    /**
     * Positions in `fragments` of the pages addressed by role. These defaults fit the full
     * non-debug order Main, Deal, Listed, Showing, Me, and the tab listener overwrites them when a
     * tab is checked. Several listener branches give an absent page a position at or past the end
     * of the list, and the `< fragments.size` guards in onEventMessage skip such positions.
     */
    var indexMain = 0
    var indexQuote = 1
    var indexState = 1
    var indexList = 2
    var indexShowing = 3
    var indexMe = 4
    /**
     * Radio button id of the last tab the listener accepted, used to put the check back when the
     * state tab is refused.
     */
    private var lastTab = 0
    /**
     * Position of the page now shown; it starts at 0 because initView adds fragments[0] first.
     */
    private var currentIndex = 0
    private var loginDialog: HintOfLoveDialog? = null
    /**
     * Built on first use from the App flags, so the list and its positions stay fixed for the
     * activity's life. Order: MainFragment if the watchlist is on; then DealFragment (non-debug)
     * or QuoteFragment plus HomeTradeFragment (debug), with Deal and HomeTrade only under
     * confirmClose; then ListedFragment; then ShowingFragment; MeFragment is always last. Example:
     * non-debug with every flag on gives Main, Deal, Listed, Showing, Me at positions 0 to 4.
     */
    private val fragments: ArrayList<EventBusFragment<*>> by lazy {
        ArrayList<EventBusFragment<*>>().apply {
            if(App.getInstance().showWatchlist) {
                add(MainFragment())
            }
            if(!App.getInstance().debugMode) {
                if(App.getInstance().confirmClose) {
                    add(DealFragment())
                }
            } else {
                add(QuoteFragment())
                if(App.getInstance().confirmClose) {
                    add(HomeTradeFragment())
                }
            }
            if(App.getInstance().allowLimitOrder) {
                add(ListedFragment())
            }
            if(App.getInstance().allowMarketOrder) {
                add(ShowingFragment())
            }
            add(MeFragment())
        }
    }
    /**
     * Set by the trade-jump events; onRestart reads it to switch to the state tab when the
     * activity comes back, then clears it.
     */
    private var isSkipToTrade = false
    /**
     * True for two seconds after a first back press; a second press inside that window exits.
     */
    private var isBackPressed = false

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initView adds the first tab's page again, so no saved page is restored beside it.
        super.onCreate(null)
    }

    /**
     * Only the page at indexMe gets its own status bar colour; every other position uses the
     * header colour.
     */
    private fun changeStatusBarColor(index: Int) {
        if (index == indexMe) {
            window.statusBarColor =
                ContextCompat.getColor(applicationContext, R.color.my_fragment_status_bar)
        } else {
            window.statusBarColor =
                ContextCompat.getColor(applicationContext, R.color.header_bg)
        }
    }

    /**
     * Swaps pages in one transaction: it hides the current page, then adds the target on its first
     * showing or only shows it afterwards. Each page is therefore added to the container once and
     * keeps its state while hidden. Asking for the current index does nothing, and callers rely on
     * this as a no-op fallback. commitAllowingStateLoss lets the swap run from event and restart
     * callbacks even after state has been saved.
     */
    private fun showFragment(index: Int) {
        if (currentIndex == index) return
        val ft = supportFragmentManager.beginTransaction()
        ft.hide(fragments[currentIndex])
        if (!fragments[index].isAdded) {
            ft.add(R.id.home_fragment, fragments[index]).show(fragments[index])
        } else {
            ft.show(fragments[index])
        }
        ft.commitAllowingStateLoss()
        currentIndex = index

        changeStatusBarColor(index)

    }

    /**
     * Returns the position of the first page of the given class, or fallback when there is none.
     * Example: with Main, Quote, Me and ListedFragment asked for with fallback currentIndex 1, it
     * returns 1, so showFragment(1) does nothing.
     */
    private fun positionOf(type: Class<*>, fallback: Int): Int {
        val position = fragments.indexOfFirst { type.isInstance(it) }
        return if (position >= 0) position else fallback
    }

    /**
     * getOrNull turns a position at or past the end, such as the fragments.size given to absent
     * pages, into a silent return.
     */
    private fun updateIfAdded(index: Int, data: MessageEvent<*>) {
        val fragment = fragments.getOrNull(index) ?: return
        if (fragment.isAdded) fragment.onUpdateDataNews(data)
    }

    override fun initData() {
    }

    override fun initView() {
        // Added before the listener is set, so this page is the one behind currentIndex 0 and
        // showFragment can hide it later.
        supportFragmentManager.beginTransaction().add(R.id.home_fragment, fragments[0]).commit()
        // Each branch assumes the list order that the same flags produce. The index fields are
        // written only in this listener, after the page switch, so until the first check they keep
        // their defaults.
        home_native.setOnCheckedChangeListener { _, checkedId ->
            if(App.getInstance().debugMode) {
                // Debug order with the watchlist: Main 0, Quote 1, HomeTrade 2, then Listed and
                // Showing if allowed, with Me last.
                if(App.getInstance().showWatchlist) {
                    when (checkedId) {
                        R.id.home_me -> {
                            showFragment(fragments.size - 1)
                            lastTab = checkedId
                        }
                        R.id.home_now -> {
                            showFragment(0)
                            lastTab = checkedId
                        }
                        R.id.home_quote -> {
                            showFragment(1)
                            lastTab = checkedId
                        }
                        R.id.home_state -> {
                            // The dialog is built once and reused, and it is skipped while
                            // App.dirty is set. lastTab is left unchanged, so the check goes back
                            // to the last accepted tab, which is already the current page.
                            if (!App.getInstance().isLoggedIn()) {
                                // stay on the previous tab and ask the user to log in
                                home_native.check(lastTab)
                                if(!App.getInstance().dirty) {
                                    if(loginDialog == null)
                                        loginDialog = HintOfLoveDialog(this)
                                    loginDialog!!.show()
                                }
                            } else {
                                showFragment(2)
                                lastTab = checkedId
                            }
                        }
                        R.id.home_listed -> {
                            // Using currentIndex as the fallback makes the press a no-op when the
                            // page is missing.
                            showFragment(positionOf(ListedFragment::class.java, currentIndex))
                            lastTab = checkedId
                        }
                        R.id.home_showing -> {
                            showFragment(positionOf(ShowingFragment::class.java, currentIndex))
                            lastTab = checkedId
                        }
                        else -> lastTab = checkedId
                    }
                    indexMain = 0
                    indexQuote = 1
                    indexState = 2
                    indexMe = fragments.size - 1
                    indexList = positionOf(ListedFragment::class.java, indexList)
                    indexShowing = positionOf(ShowingFragment::class.java, indexShowing)
                } else {
                    // Debug order without the watchlist: Quote 0, HomeTrade 1, then the optional
                    // pages, with Me last; home_now is hidden here, so it has no case.
                    when (checkedId) {
                        R.id.home_me -> {
                            showFragment(fragments.size - 1)
                            lastTab = checkedId
                        }
                        R.id.home_quote -> {
                            showFragment(0)
                            lastTab = checkedId
                        }
                        R.id.home_state -> {
                            if (!App.getInstance().isLoggedIn()) {
                                home_native.check(lastTab)
                                if(!App.getInstance().dirty) {
                                    if(loginDialog == null)
                                        loginDialog = HintOfLoveDialog(this)
                                    loginDialog!!.show()
                                }
                            } else {
                                showFragment(1)
                                lastTab = checkedId
                            }
                        }
                        R.id.home_listed -> {
                            showFragment(positionOf(ListedFragment::class.java, currentIndex))
                            lastTab = checkedId
                        }
                        R.id.home_showing -> {
                            showFragment(positionOf(ShowingFragment::class.java, currentIndex))
                            lastTab = checkedId
                        }
                        else -> lastTab = checkedId
                    }
                    indexQuote = 0
                    indexState = 1
                    indexMe = fragments.size - 1
                    indexList = positionOf(ListedFragment::class.java, indexList)
                    indexShowing = positionOf(ShowingFragment::class.java, indexShowing)
                }
            } else {
                // Without the watchlist there is no MainFragment, so the first branch looks the
                // positions up in `fragments`. Otherwise the non-debug branches read the same three
                // flags that built `fragments`, so the hardcoded positions line up with the list. The
                // full-order branch keeps the field defaults, which already match the full order.
                if (!App.getInstance().showWatchlist) {
                    when (checkedId) {
                        R.id.home_me -> showFragment(fragments.size - 1)
                        R.id.home_state -> showFragment(positionOf(DealFragment::class.java, currentIndex))
                        R.id.home_showing -> showFragment(positionOf(ShowingFragment::class.java, currentIndex))
                        R.id.home_listed -> showFragment(positionOf(ListedFragment::class.java, currentIndex))
                    }
                    // The fragments.size fallback marks a missing page as out of range, so event
                    // routing skips it. Example: with only allowLimitOrder on, the list is Listed,
                    // Me, so indexList becomes 0, indexMe 1, and indexState and indexShowing 2.
                    // initView's check of home_quote matches no case above but still runs these
                    // lookups.
                    indexState = positionOf(DealFragment::class.java, fragments.size)
                    indexList = positionOf(ListedFragment::class.java, fragments.size)
                    indexShowing = positionOf(ShowingFragment::class.java, fragments.size)
                    indexMe = fragments.size - 1
                } else if (App.getInstance().allowMarketOrder && App.getInstance().allowLimitOrder && App.getInstance().confirmClose) {
                    // Buttons map straight to positions 0 to 4 of Main, Deal, Listed, Showing, Me.
                    when (checkedId) {
                        R.id.home_me -> showFragment(4)
                        R.id.home_now -> showFragment(0)
                        R.id.home_state -> showFragment(1)
                        R.id.home_showing -> showFragment(3)
                        R.id.home_listed -> showFragment(2)
                    }
                } else if (App.getInstance().allowMarketOrder && !App.getInstance().allowLimitOrder && App.getInstance().confirmClose) {
                    // The list here is Main, Deal, Showing, Me, so indexList 4 lies past its end.
                    when (checkedId) {
                        R.id.home_me -> showFragment(3)
                        R.id.home_now -> showFragment(0)
                        R.id.home_state -> showFragment(1)
                        R.id.home_showing -> showFragment(2)
                    }
                    indexMain = 0
                    indexState = 1
                    indexShowing = 2
                    indexMe = 3
                    indexList = 4
                } else if (!App.getInstance().allowMarketOrder && App.getInstance().allowLimitOrder && App.getInstance().confirmClose) {
                    // The list here is Main, Deal, Listed, Me, so indexShowing 4 lies past its
                    // end.
                    when (checkedId) {
                        R.id.home_me -> showFragment(3)
                        R.id.home_now -> showFragment(0)
                        R.id.home_state -> showFragment(1)
                        R.id.home_listed -> showFragment(2)
                    }
                    indexMain = 0
                    indexState = 1
                    indexList = 2
                    indexMe = 3
                    indexShowing = 4
                } else if (App.getInstance().allowMarketOrder && App.getInstance().allowLimitOrder && !App.getInstance().confirmClose) {
                    // The list here is Main, Listed, Showing, Me; indexState 4 equals its size, so
                    // the state guards skip it.
                    when (checkedId) {
                        R.id.home_me -> showFragment(3)
                        R.id.home_now -> showFragment(0)
                        R.id.home_showing -> showFragment(2)
                        R.id.home_listed -> showFragment(1)
                    }
                    indexMain = 0
                    indexList = 1
                    indexShowing = 2
                    indexMe = 3
                    indexState = 4
                } else if (App.getInstance().allowMarketOrder && !App.getInstance().allowLimitOrder && !App.getInstance().confirmClose) {
                    // The list here is Main, Showing, Me; indexState 3 and indexList 4 are at or
                    // past its end.
                    when (checkedId) {
                        R.id.home_me -> showFragment(2)
                        R.id.home_now -> showFragment(0)
                        R.id.home_showing -> showFragment(1)
                    }
                    indexMain = 0
                    indexShowing = 1
                    indexMe = 2
                    indexState = 3
                    indexList = 4
                } else if (!App.getInstance().allowMarketOrder && App.getInstance().allowLimitOrder && !App.getInstance().confirmClose) {
                    when (checkedId) {
                        // The list here is Main, Listed, Me; indexState 3 and indexShowing 4 are
                        // at or past its end.
                        R.id.home_me -> showFragment(2)
                        R.id.home_now -> showFragment(0)
                        R.id.home_listed -> showFragment(1)
                    }
                    indexMain = 0
                    indexList = 1
                    indexMe = 2
                    indexState = 3
                    indexShowing = 4
                } else if (!App.getInstance().allowMarketOrder && !App.getInstance().allowLimitOrder && App.getInstance().confirmClose) {
                    // The list here is Main, Deal, Me; indexList and indexShowing keep whatever
                    // values they held before.
                    when (checkedId) {
                        R.id.home_state -> showFragment(1)
                        R.id.home_now -> showFragment(0)
                        R.id.home_me -> showFragment(2)
                    }
                    indexMain = 0
                    indexState = 1
                    indexMe = 2
                } else {
                    // Only Main and Me remain, and the list, state and showing positions are all
                    // set past the end of this two-page list.
                    when (checkedId) {
                        R.id.home_me -> showFragment(1)
                        R.id.home_now -> showFragment(0)
                    }
                    indexMain = 0
                    indexMe = 1
                    indexList = 2
                    indexState = 3
                    indexShowing = 4
                }
            }
        }
        // Without the watchlist, home_now is hidden and home_quote is checked. When that check
        // changes the selection it fires the listener, so the index lookups run before any event
        // arrives.
        if(App.getInstance().showWatchlist) {
            home_now.setVisibility(View.VISIBLE)
        } else {
            home_now.setVisibility(View.GONE)
            home_native.check(R.id.home_quote)
        }
        if(App.getInstance().debugMode) {
            home_quote.setVisibility(View.VISIBLE)
            home_state.setVisibility(View.VISIBLE)
        } else {
            home_quote.setVisibility(View.GONE)
            home_state.setVisibility(View.GONE)
        }

        // This runs after the debug block, so home_state ends up visible exactly when confirmClose
        // is set, whatever debugMode says.
        if(App.getInstance().confirmClose) {
            home_state.setVisibility(View.VISIBLE)
        } else {
            home_state.setVisibility(View.GONE)
        }
        if(App.getInstance().allowMarketOrder) {
            home_showing.setVisibility(View.VISIBLE)
        } else {
            home_showing.setVisibility(View.GONE)
        }
        if(App.getInstance().allowLimitOrder) {
            home_listed.setVisibility(View.VISIBLE)
        } else {
            home_listed.setVisibility(View.GONE)
        }
    }

    override fun initialize() {
        super.initialize()
        // The null check stops a second registration if initialize runs again; onDestroy
        // unregisters only a receiver that was made.
        if (networkChangeReceiver == null) {
            networkChangeReceiver = NetworkChangeReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            registerReceiver(networkChangeReceiver, intentFilter)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with request code 144 go to the page at indexList; other codes stop at the
        // superclass.
        if (requestCode == 144) {
            fragments[indexList].onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (!isBackPressed) {
            val text = getString(R.string.double_click_exit_app)
            ToastUtils.show(this, text)

            // a second press within two seconds exits the app
            GlobalScope.launch {
                delay(2000)
                isBackPressed = false
            }

            // Set right after the launch; the coroutine only clears it after its two-second delay,
            // so the exit window opens at once.
            isBackPressed = true
        } else {
            // Logs out of App, then ends the activity and the whole process with status 0.
            App.getInstance().logout()
            finish()
            exitProcess(0)
        }
    }

    override fun onDestroy() {
        networkChangeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMessage(data: MessageEvent<*>) {
        super.onEventMessage(data)
        when (data.code) {
            5, 6, 8, 21 -> {
                // The bound is checked first because indexState may sit at or past fragments.size
                // when there is no state page.
                if (indexState < fragments.size && fragments[indexState].isAdded) {
                    if(fragments[indexState].isVisible)
                        fragments[indexState].onUpdateDataNews(data)
                }
            }
            10, 34, 80 -> {
                // These codes go to whichever page is current, as long as it is added, whether it
                // is visible or not.
                if (fragments[currentIndex].isAdded) {
                    fragments[currentIndex].onUpdateDataNews(data)
                }
            }
            11 -> {
                if (indexState < fragments.size && fragments[indexState].isAdded) {
                    if(fragments[indexState].isVisible)
                        fragments[indexState].onUpdateDataNews(data)
                }
                if (fragments[indexQuote].isAdded) {
                    if(fragments[indexQuote].isVisible)
                        fragments[indexQuote].onUpdateDataNews(data)
                }
            }
            65 -> {
                if (fragments[indexMain].isAdded) {
                    fragments[indexMain].onUpdateDataNews(data)
                }
            }
            82 -> {
                // Unlike codes 5, 6, 8 and 21, these skip the visibility test.
                if (indexState < fragments.size && fragments[indexState].isAdded) {
                    fragments[indexState].onUpdateDataNews(data)
                }
                if (fragments[indexMain].isAdded) {
                    fragments[indexMain].onUpdateDataNews(data)
                }
            }
            84 -> {
                // These calls skip positions outside the list and fragments that are not added.
                updateIfAdded(indexQuote, data)
                updateIfAdded(indexState, data)
                updateIfAdded(indexMe, data)
            }
            86 -> {
                // Casts each App.chatRooms entry to LoginPointDialog and dismisses those showing,
                // then the login dialog if it is up; the return ends the handler there.
                val count = App.getInstance().chatRooms.size
                for(i in 0 until count) {
                    val lpd: LoginPointDialog = App.getInstance().chatRooms[i] as LoginPointDialog
                    if(lpd.isShowing()) {
                        lpd.dismiss()
                    }
                }
                loginDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        return
                    }
                }
            }
            129 -> {
                fragments[indexQuote].onUpdateDataNews(data)
            }
            48, 49, 50 -> {
                // Marks a pending jump to the state tab for onRestart; getOrNull forwards the
                // event only when indexState lies inside the list, whether or not that page is
                // added.
                isSkipToTrade = true
                fragments.getOrNull(indexState)?.onUpdateDataNews(data)
            }
            51 -> {
                // Codes 51 to 54 check a tab and show its page. When the check fires the listener,
                // showFragment finds that page already current and returns.
                home_native.check(R.id.home_showing)
                showFragment(indexShowing)
            }
            52 -> {
                home_native.check(R.id.home_listed)
                showFragment(indexList)
            }
            53 -> {
                home_native.check(R.id.home_quote)
                showFragment(indexQuote)
            }
            54 -> {
                home_native.check(R.id.home_state)
                showFragment(indexState)
            }
            55, 56, 57 -> {
                // A main-thread post reaches this main-thread subscriber straight away, so the 54
                // case switches to the state tab before the flag is set and the event is
                // forwarded.
                EventBus.getDefault().post(MessageEvent(54, ""))
                isSkipToTrade = true
                fragments[indexState].onUpdateDataNews(data)
            }
            else -> {
                // Any other code goes to the current page only when it is added and visible.
                if (fragments[currentIndex].isAdded) {
                    if(fragments[currentIndex].isVisible)
                        fragments[currentIndex].onUpdateDataNews(data)
                }
            }
        }
    }

    override fun onLogoutEMAccount() {
        super.onLogoutEMAccount()
        // After the superclass handling, also logs the chat account out through ChatAccountHelper.
        ChatAccountHelper.logout(this, null)
    }

    override fun onRestart() {
        super.onRestart()
        // Completes a jump requested by codes 48 to 50 or 55 to 57 while the activity was stopped;
        // clearing the flag makes it happen once.
        if(isSkipToTrade) {
            home_native.check(R.id.home_state)
            showFragment(indexState)
            isSkipToTrade = false
        }
    }

    override fun onShowMessageReceived(messages: List<EMMessage>) {
        super.onShowMessageReceived(messages)

        // Logs each incoming chat message, then passes the whole batch to MessageNotifier with the
        // app logo.
        for (message in messages) {
            Log.e("chat", "msg = $message")
        }
        MessageNotifier.showNotification(this, null, R.mipmap.app_logo, messages)
    }
}
