/*
 * Abstract fragment base that owns an MVP presenter and one shared tips dialog. onViewCreated
 * completes any earlier presenter and then creates a new one, and onDestroy completes the
 * presenter again. Subclasses supply createPresenter and onUpdateDataNews. Both dialog methods
 * reuse one lazily built TipsDialog: confirm opens registration and cancel opens login.
 */
package net.lannevio.copymaster.basic

import android.os.Bundle
import android.view.View
import net.lannevio.copymaster.activity.LogInActivity
import net.lannevio.copymaster.activity.web.RegisterActivity
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.widget.dialog.TipsDialog
import net.lannevio.marketmaster.appdemo2.R

/**
 * @Description:Fragment基类
 */
abstract class EventBusFragment<P : BasePresenter<*>> : YMFragment() {

    /**
     * This stays null until onViewCreated runs, and createPresenter may itself return null, so use
     * safe calls.
     */
    var mvpPresenter: P? = null

    /**
     * Built on first use from hostContext. Both dialog methods share this instance, so only one of
     * their messages can show at a time.
     */
    private val changeDialog: TipsDialog by lazy {
        TipsDialog(hostContext).apply {
            setOnConfirmListener(object : TipsDialog.OnConfirmListener {
                override fun onConfirm() {
                    RegisterActivity.start(hostContext)
                }

                override fun cancel() {
                    LogInActivity.start(hostContext, 1)
                }
            })
        }
    }

    /**
     * Create the presenter.
     *
     * @return
     */
    abstract fun createPresenter(): P?

    /**
     * 接收 MessageEvent 事件。
     */
    abstract fun onUpdateDataNews(data: MessageEvent<*>)

    /**
     * Show account manager tip dialog.
     */
    fun showChangeDialog() {
        // Skipped while the dialog is already showing, so a second call never overwrites the title
        // or content on screen.
        if (!changeDialog.isShowing) {
            changeDialog.show()
            changeDialog.setTitleText(getString(R.string.account_manager_tips_01))
            changeDialog.setContentText(getString(R.string.account_manager_tips_03))

            // The buttons are hidden while stop-order is disallowed and shown again otherwise.
            if (!App.getInstance().allowStopOrder) {
                changeDialog.setButtonVisibility(View.GONE)
            } else {
                changeDialog.setButtonVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Show Login tip dialog.
     */
    fun showTipsLoginDialog() {
        if (!changeDialog.isShowing) {
            changeDialog.show()
            changeDialog.setTitleText(getString(R.string.tips_login_title))
            changeDialog.setContentText(getString(R.string.tips_login_content))

            if (!App.getInstance().allowStopOrder) {
                changeDialog.setButtonVisibility(View.GONE)
            } else {
                changeDialog.setButtonVisibility(View.VISIBLE)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Completes a presenter left from an earlier view creation before replacing it, for
        // example when the view is recreated.
        mvpPresenter?.onComplete()
        mvpPresenter = createPresenter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        mvpPresenter?.onComplete()
        super.onDestroy()
    }
}
