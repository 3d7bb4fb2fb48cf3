package net.lannevio.copymaster.basic

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The fragments' base under the name EventBusFragment uses. */
typealias YMFragment = BaseFragment

/**
 * Base of the app's fragments: inflates [getLayoutId], then runs [initView] and [initData] once the
 * view exists (the MVP subclasses have made their presenter by then).
 */
abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var mActivity: Activity
    lateinit var mRootView: View

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()

    /** The activity the fragment is in, for dialogs and for starting screens. */
    val hostContext: Context get() = mContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
