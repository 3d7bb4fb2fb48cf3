/*
 * Only hosts a child video list in its container: it has no presenter and no data to load, and the
 * events that reach it are ignored.
 */
package net.lannevio.copymaster.fragment.home

import net.lannevio.copymaster.basic.EventBusFragment
import net.lannevio.copymaster.bean.MessageEvent
import net.lannevio.copymaster.fragment.home.live.VideoFragment
import net.lannevio.copymaster.presenter.NullPresenter
import net.lannevio.marketmaster.appdemo2.R

/** The videos' tab (event 51 selects it): the app's own video list (an empty user id). */
class ShowingFragment : EventBusFragment<NullPresenter>() {
    override fun createPresenter(): NullPresenter? = null

    override fun getLayoutId(): Int = R.layout.fragment_showing

    override fun initView() {
        // The child is added only when the container is empty, so a repeated initView or a
        // fragment restored with its children gets no second copy.
        if (childFragmentManager.findFragmentById(R.id.showing_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.showing_container, VideoFragment.newInstance("")).commit()
        }
    }

    override fun initData() {}

    override fun onUpdateDataNews(data: MessageEvent<*>) {}
}
