/*
 * Base activity whose onCreate applies the locale, runs initialize, sets the layout, creates the
 * presenter, calls initView and starts Pushy listening; initData runs on each onStart, and
 * onResume may resize the top bar.
 */
package net.lannevio.copymaster.basic

import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import me.pushy.sdk.Pushy
import net.lannevio.copymaster.helpers.DisplayUtils
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.marketmaster.appdemo2.R

abstract class WelcomeBaseActivity<P : BasePresenter<*>> : AppCompatActivity() {

    @Suppress("JoinDeclarationAndAssignment")
    var mvpPresenter: P? = null

    abstract fun createPresenter(): P?
    abstract fun getLayoutId(): Int
    abstract fun initData()
    abstract fun initView()
    open fun initialize() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleUtils.applyLocale(this)
        initialize()
        super.onCreate(savedInstanceState)
        // A layout id of 0 skips setContentView; the presenter and initView still run.
        if (getLayoutId() != 0) setContentView(getLayoutId())
        mvpPresenter = createPresenter()
        initView()

        Pushy.listen(this)
    }

    /**
     * 隐藏刘海屏幕
     */
    private fun hideNotch() {
        // 刘海屏
        val topBar = this.findViewById<View>(R.id.top_bar_nav)
        // Applies only when top_bar_nav exists and the global force_black setting is 1, treating a
        // missing setting as 0.
        if (topBar != null && Settings.Global.getInt(contentResolver, "force_black", 0) == 1) {
            val layoutParams = topBar.layoutParams
            layoutParams.height = DisplayUtils.dp2px(40f)
            topBar.layoutParams = layoutParams
            topBar.setBackgroundColor(-0x1000000)
        }
    }

    override fun onResume() {
        super.onResume()
        hideNotch()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the background, so it may repeat.
        initData()
    }

    override fun onDestroy() {
        // As in BasicMvpActivity, the presenter lets go of this screen when it is destroyed.
        mvpPresenter?.onComplete()
        super.onDestroy()
    }
}
