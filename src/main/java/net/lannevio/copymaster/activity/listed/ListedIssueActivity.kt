/*
 * Runs the screen where a user applies to become a trader. The submit button is gated by login
 * state, trader type and a config status from the presenter. initData either disables the button
 * at once or asks the presenter for config. onLoadConfig then enables the button and swaps in a
 * click handler that opens a confirm dialog. Confirming calls applyToTrader, and
 * onApplyToTraderSuccess ends the loading state, locks the button and shows a message dialog.
 */
package net.lannevio.copymaster.activity.listed

import android.widget.ImageView
import android.widget.TextView
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.BasicMvpActivity
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.TraderIssueView
import net.lannevio.copymaster.presenter.trader.TraderIssuePresenter
import net.lannevio.copymaster.widget.dialog.BecomeTraderDialog
import net.lannevio.copymaster.widget.dialog.ThemeMessageDialog
import net.lannevio.marketmaster.appdemo2.R

class ListedIssueActivity : BasicMvpActivity<TraderIssuePresenter>(), TraderIssueView {

    /**
     * Built on first use and shown once the application succeeds.
     */
    private val tmDialogLazy: ThemeMessageDialog by lazy { ThemeMessageDialog(this) }
    private val becomeTraderDialogLazy: BecomeTraderDialog by lazy {
        val traderDialog = BecomeTraderDialog(this)
        traderDialog.callback = object : BecomeTraderDialog.YMCallback {
            // The loading indicator starts before the request so that onApplyToTraderSuccess has
            // something to hide; the dialog closes right after the request is sent.
            override fun onConfirm(dialog: BecomeTraderDialog) {
                showLoadingDialog()
                mvpPresenter?.applyToTrader()
                traderDialog.dismiss()
            }
        }
        traderDialog
    }

    /**
     * These getters read the lazy properties, so each dialog is created only when it is first
     * needed.
     */
    private val tmDialog get() = tmDialogLazy
    private val becomeTraderDialog get() = becomeTraderDialogLazy

    override fun onLoadFailed(code: Int, msg: String?) {
        // Only code 1 shows a toast, using the server message, which must then be non-null; other
        // codes produce no feedback.
        when (code) {
            1 -> ToastUtils.show(this, msg!!)
        }
    }

    override fun onLoadConfig(status: Int) {
        // Only statuses -1 and 2 allow applying; for example, status 0 or 1 leaves the button
        // disabled.
        findViewById<TextView>(AppResources.ViewIds.li_submit).isEnabled = status == -1 || status == 2
        // Replaces the guest-only listener set in initView.
        findViewById<TextView>(AppResources.ViewIds.li_submit).setOnClickListener {
            if (App.getInstance().isGuest) {
                ToastUtils.show(this, getString(R.string.listed_issue_tips))
                return@setOnClickListener
            }
            // A traderType of 2 is blocked with its own tip before any dialog opens.
            if (App.getInstance().loginParam?.traderType == 2) {
                ToastUtils.show(this, getString(R.string.listed_issue_tips2))
                return@setOnClickListener
            }
            // The status checked here is the one captured when the config loaded; the isShowing
            // check stops a second dialog from opening on repeated taps.
            if ((status == -1 || status == 2) && !becomeTraderDialog.isShowing) {
                becomeTraderDialog.show()
            }
        }
    }

    override fun createPresenter(): TraderIssuePresenter? {
        return TraderIssuePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_listed_issue
    }

    override fun initData() {
        // A logged-in user with traderType 1 never reaches loadConfig, so the button keeps the
        // initView listener and stays disabled.
        if (App.getInstance().isLoggedIn) {
            if (App.getInstance().loginParam.traderType == 1) {
                findViewById<TextView>(AppResources.ViewIds.li_submit).isEnabled = false
                return
            }
        }
        mvpPresenter?.loadConfig()
    }

    override fun initView() {
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).text = getString(R.string.listed_issue)
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        // This is a temporary handler that only warns guests, until onLoadConfig replaces it.
        findViewById<TextView>(AppResources.ViewIds.li_submit).setOnClickListener {
            if (App.getInstance().isGuest) {
                ToastUtils.show(this, getString(R.string.listed_issue_tips))
            }
        }
    }

    override fun onApplyToTraderSuccess() {
        hideLoadingDialog()
        // Disabling the button after success stops a second application being sent from this
        // screen.
        findViewById<TextView>(AppResources.ViewIds.li_submit).isEnabled = false
        if (!tmDialog.isShowing) {
            tmDialog.show()
        }
    }
}
