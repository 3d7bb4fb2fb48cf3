package net.lannevio.copymaster.basic

import android.os.Bundle
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.presenter.BasePresenter

abstract class BasicMvpActivity<P : BasePresenter<*>> : BaseActivity() {

    @Suppress("JoinDeclarationAndAssignment")
    var mvpPresenter: P? = null

    abstract fun createPresenter(): P?

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is created before super.onCreate, so it is already set while the base
        // class's onCreate runs.
        mvpPresenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // As the MVP fragments do, the presenter lets go of this screen when it is destroyed.
        mvpPresenter?.onComplete()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Locale is reapplied on every resume, so a language change made on another screen shows
        // on return.
        LocaleUtils.applyLocale(this)
    }
}
