package net.lannevio.copymaster.presenter

import net.lannevio.copymaster.basic.GenericCallback

/**
 * Holds the view passed to onResult; it stays null until then.
 */
open class BasePresenter<V> : GenericCallback<V> {
    var mView:V?=null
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
