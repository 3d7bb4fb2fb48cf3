package net.lannevio.copymaster.presenter

import net.lannevio.copymaster.basic.GenericCallback

/**
 * Holds the view passed to onResult; it stays null until then.
 */
open class BasePresenter<V> : GenericCallback<V> {
    var mView:V?=null

    /** The view under the other names the presenters use; all of them are [mView]. */
    var view: V?
        @JvmName("view") get() = mView
        @JvmName("view") set(value) { mView = value }
    fun getView(): V? = mView
    fun setView(view: V?) { mView = view }
    fun attachView(view: V?) { mView = view }

    override fun onResult(result: V) {
        mView=result
    }

    /**
     * Clears the view, so later mView?. calls do nothing and mView!! throws.
     */
    override fun onComplete() {
        mView=null
    }

}
