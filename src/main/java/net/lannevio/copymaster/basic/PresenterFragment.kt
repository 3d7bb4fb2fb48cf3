/*
 * Base for fragments driven by a presenter. Subclasses supply createPresenter, initView and
 * handlers for messages and products. The base manages the presenter's lifetime around the view
 * and fragment lifecycle.
 */
package net.lannevio.copymaster.basic

import android.os.Bundle
import android.view.View
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Product

abstract class PresenterFragment<P : BasePresenter<*>> : BaseFragment() {

    var presenter: P? = null

    abstract fun createPresenter(): P?

    abstract override fun initView()

    abstract fun handleMessage(messageEvent: MessageEvent<*>)

    abstract fun handleProduct(product: Product)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Ends any presenter kept from this fragment's previous view, then assigns the new one
        // before super.onViewCreated, so the base setup already sees it.
        presenter?.onComplete()
        presenter = createPresenter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        presenter?.onComplete()
        super.onDestroy()
    }
}
