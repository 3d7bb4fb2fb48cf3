/*
 * Shows a paged list of on-demand videos for the user id given to newInstance. initData asks
 * VideoPresenter for the first page, and the adapter's load-more callback asks for each next page.
 * The presenter answers through the VideoView callbacks. A reply shorter than limit ends paging.
 * Tapping a VideoPlay item opens TXVideoPlayerActivity with that item's file name, memo and image.
 */
package net.lannevio.copymaster.fragment.home.live

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.activity.play.TXVideoPlayerActivity
import net.lannevio.copymaster.adapter.live.VideoOnDemandAdapter
import net.lannevio.copymaster.basic.BasicMvpFragment
import net.lannevio.copymaster.basic.ToastUtils
import net.lannevio.copymaster.basic.VideoView
import net.lannevio.copymaster.bean.VideoPlay
import net.lannevio.copymaster.presenter.live.VideoPresenter
import net.lannevio.marketmaster.appdemo2.R

class VideoFragment : BasicMvpFragment<VideoPresenter>(), VideoView {
    /**
     * Falls back to an empty string when no argument was set, so the presenter always receives a
     * non-null id.
     */
    private val userId by lazy { arguments?.getString(ARG_USER_ID) ?: "" }
    private val adapter by lazy { VideoOnDemandAdapter(R.layout.item_video_on_demand_rv, arrayListOf()) }

    companion object {
        private const val ARG_USER_ID = "VIDEO_USER_ID"

        @JvmStatic
        fun newInstance(userId: String): VideoFragment {
            return VideoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_ID, userId)
                }
            }
        }
    }
    override fun createPresenter(): VideoPresenter? = VideoPresenter(this)

    override fun initData() {
        mvpPresenter?.getVideoList(userId)
    }

    override fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.video_swipe).setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_red_light, android.R.color.holo_orange_light)
        // Pull-to-refresh is switched off, so the colour scheme above only matters if refreshing
        // is started from code.
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.video_swipe).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.video_swipe).isRefreshing = false

        requireView().findViewById<RecyclerView>(AppResources.ViewIds.video_recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.video_recycler).adapter = adapter
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(AppResources.ViewIds.video_recycler))
        // Stops load-more from firing when the first items do not fill the screen.
        adapter.disableLoadMoreIfNotFullPage()

        adapter.setOnLoadMoreListener ({
            mvpPresenter?.getMoreVideoList(userId)
        }, requireView().findViewById<RecyclerView>(AppResources.ViewIds.video_recycler))
        adapter.setOnItemClickListener { adapter, _, position ->
            adapter.getItem(position)?.let {
                // The listener's adapter returns untyped items, so only VideoPlay entries open the
                // player.
                if (it is VideoPlay) {
                    TXVideoPlayerActivity.start(hostContext, it.fileName, it.memo, it.viewImg)
                }
            }
        }
    }

    override fun onLoadFailed(code: Int, msg: String?) {
        // Code -1 shows a toast, 2 empties the list and 3 marks the pending load-more as failed;
        // any other code only stops the refresh indicator.
        if (code == -1) {
            ToastUtils.show(this, R.string.not_found_service)
        }
        if (code == 2) {
            adapter.setNewData(null)
        }
        if (code == 3) {
            adapter.loadMoreFail()
        }
        requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.video_swipe).isRefreshing = false
    }

    override fun onShowMoreVideoList(data: ArrayList<VideoPlay>, limit: Int) {
        adapter.addData(data)
        // With limit 20, a page of 12 items ends paging, and a page of 20 lets the adapter request
        // another page.
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun onShowVideoList(data: ArrayList<VideoPlay>, limit: Int) {
        // Replaces any earlier items, unlike onShowMoreVideoList, which appends.
        adapter.setNewData(data)
        if (data.size < limit) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_video
}
