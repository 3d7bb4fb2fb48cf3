/*
 * A fragment that loads an article's top-level comments in pages. offset counts the comments
 * already loaded and is also where the next request starts. load(true) replaces the list and
 * load(false) appends to it. A page shorter than LIMIT ends the load-more, and refresh sets offset
 * back to zero before it asks for the first page again. The host activity receives the tapped
 * comment.
 */
package net.lannevio.copymaster.group_news.news

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.BaseFragment
import net.lannevio.copymaster.group_news.bean.CommentsList
import net.lannevio.copymaster.helpers.ResponseCallback
import net.lannevio.copymaster.live.listener.ItemClickListener
import net.lannevio.copymaster.service.http.api.ReviewApi
import net.lannevio.marketmaster.appdemo2.R

/**
 * The comments of a reviewed article, [LIMIT] at a time. A tap on a comment goes to the host
 * activity (an [ItemClickListener]) with the comment, which opens its replies.
 */
class CommentsFragment : BaseFragment() {
    /**
     * A missing argument, or no arguments at all, gives "".
     */
    private val aid by lazy { arguments?.getString(ARG_AID) ?: "" }
    /**
     * Defaults to 1 both when the key is missing and when the fragment has no arguments.
     */
    private val srcType by lazy { arguments?.getInt(ARG_SRC_TYPE, 1) ?: 1 }
    private val adapter = CommentsAdapter()
    /**
     * After two full pages of 20 this is 40, which becomes the start of the third request.
     */
    private var offset = 0

    override fun getLayoutId(): Int = R.layout.fragment_recycler

    override fun initView() {
        // requireView throws if the view is not created yet, so this must run after the layout has
        // been inflated.
        val recycler = requireView().findViewById<RecyclerView>(AppResources.ViewIds.recycler)
        recycler.layoutManager = LinearLayoutManager(hostContext)
        adapter.bindToRecyclerView(recycler)
        // The tap is passed on only if the host activity implements ItemClickListener; any other
        // host ignores it.
        adapter.setOnItemClickListener { _, view, position ->
            adapter.getItem(position)?.let { (activity as? ItemClickListener)?.onClickView(view, it) }
        }
        // Each scroll to the end asks for the next page, starting at the current offset.
        adapter.setOnLoadMoreListener({ load(false) }, recycler)
    }

    override fun initData() {
        refresh()
    }

    /** Loads the first page again, e.g. after the user commented. */
    fun refresh() {
        offset = 0
        load(true)
    }

    private fun load(first: Boolean) {
        // The empty interaction id asks for the article's own comments, not for the replies to one
        // comment.
        ReviewApi.getComments(aid, "", srcType, offset, LIMIT, object : ResponseCallback<CommentsList>() {
            override fun onSuccess(response: CommentsList) {
                val list = response.data.list
                // Advanced by the number actually received, so offset always equals the count
                // shown.
                offset += list.size
                if (first) adapter.setNewData(list.toMutableList()) else adapter.addData(list)
                // A full page of 20 allows another load-more; 7 comments end it, and
                // loadMoreEnd(true) also hides the end view.
                if (list.size < LIMIT) adapter.loadMoreEnd(true) else adapter.loadMoreComplete()
            }

            override fun onFailure(message: String) {
                // offset is unchanged, so a retry asks for the same page again.
                adapter.loadMoreFail()
            }
        })
    }

    /**
     * Shows the name, the time as the gateway sent it, and the text; replyCount is not shown.
     */
    private class CommentsAdapter : BaseQuickAdapter<CommentsList.DataBean.ListBean, BaseViewHolder>(R.layout.item_comment, arrayListOf()) {
        override fun convert(helper: BaseViewHolder, item: CommentsList.DataBean.ListBean) {
            helper.setText(R.id.item_comment_name, item.nickName)
            helper.setText(R.id.item_comment_time, item.time)
            helper.setText(R.id.item_comment_content, item.content)
        }
    }

    companion object {
        private const val ARG_AID = "COMMENTS_AID"
        private const val ARG_SRC_TYPE = "COMMENTS_SRC_TYPE"
        private const val LIMIT = 20

        @JvmStatic
        fun newInstance(aid: String?, srcType: Int): CommentsFragment {
            return CommentsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AID, aid)
                    putInt(ARG_SRC_TYPE, srcType)
                }
            }
        }
    }
}
