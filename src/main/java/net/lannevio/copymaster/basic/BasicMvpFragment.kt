/*
 * Base fragment that creates a fresh presenter each time its view is created, before the
 * superclass handles onViewCreated, and calls onComplete on it when it is replaced or the fragment
 * is destroyed.
 */
package net.lannevio.copymaster.basic

import android.os.Bundle
import android.view.View
import net.lannevio.copymaster.presenter.BasePresenter

abstract class BasicMvpFragment<P : BasePresenter<*>> : BaseFragment() {

    @Suppress("JoinDeclarationAndAssignment")
    var mvpPresenter: P? = null

    abstract fun createPresenter(): P?

    override fun onDestroy() {
        mvpPresenter?.onComplete()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The previous view's presenter is completed before it is replaced.
        mvpPresenter?.onComplete()
        mvpPresenter = createPresenter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
