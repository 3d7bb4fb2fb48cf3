package net.lannevio.copymaster.basic

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Product

/**
 * Base of the order pages of BourseActivity (fast trade, and the expert market and pending order
 * pages). The host hands them its events ([handleMessage]) and product changes ([handleProduct]);
 * the expert pages take them as [onUpdateDataNews] and [onChangeProduct]. While an order is on its
 * way the host's loading dialog shows; a reply closes it.
 */
abstract class BaseTradeFragment<P : BasePresenter<*>> : PresenterFragment<P>() {

    /** Wires the page's controls once its view and presenter exist. */
    open fun setupListeners() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    override fun handleMessage(messageEvent: MessageEvent<*>) {
        onUpdateDataNews(messageEvent)
    }

    override fun handleProduct(product: Product) {
        onChangeProduct(product)
    }

    /** An event the host passed on: prices (10), order replies (96). */
    open fun onUpdateDataNews(data: MessageEvent<*>) {}

    /** The user picked another product in the host. */
    open fun onChangeProduct(product: Product) {}

    /** The server refused the order: too many pending orders (event 115). */
    open fun onOrderLimitReached() {
        closeDialog()
    }

    /** Ends the waiting state of the page. */
    open fun closeDialog() {
        dismissLoading()
    }

    /** The order is on its way: the host's loading dialog shows until the reply. */
    fun onTradeSubmitted() {
        (activity as? BaseActivity)?.showLoadingDialog()
    }

    fun dismissLoading() {
        (activity as? BaseActivity)?.hideLoadingDialog()
    }

    /** Closes the dialog the page is shown in, when it is shown in one. */
    fun dismissParentDialog() {
        (parentFragment as? DialogFragment)?.dismiss()
    }
}
