/*
 * Base fragment with the same presenter lifecycle as BasicMvpFragment that also requires
 * subclasses to handle MessageEvent objects and updated Product values.
 */
package net.lannevio.copymaster.basic

import android.os.Bundle
import android.view.View
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.presenter.BasePresenter
import net.lannevio.copymaster.sqlite.Product

abstract class EventMvpFragment<P : BasePresenter<*>> : BaseFragment() {

    @Suppress("JoinDeclarationAndAssignment")
    var mvpPresenter: P? = null

    abstract fun createPresenter(): P?

    override fun onDestroy() {
        // onComplete runs here, and for the previous presenter when the view is recreated.
        mvpPresenter?.onComplete()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Completes the presenter left from any earlier view before creating the one for this
        // view.
        mvpPresenter?.onComplete()
        mvpPresenter = createPresenter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 处理通信流事件
     * @param event 数据实体类
     */
    abstract fun onMessageEvent(event: MessageEvent<*>)

    /**
     * Declared only; nothing in this class calls it or onMessageEvent.
     */
    abstract fun onProductUpdated(product: Product)
}
