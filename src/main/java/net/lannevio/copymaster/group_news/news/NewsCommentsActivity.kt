/*
 * A page that shows an article's comments, or the replies to one comment, and lets the user post a
 * new one. initData makes a single request for the first 100 entries, with no paging. send posts
 * through addComment. Its response carries the refreshed list and the total: the list replaces the
 * shown one and the total becomes the page's result. onStart and onFinish show and hide a loading
 * dialog around the post only.
 */
package net.lannevio.copymaster.group_news.news

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.AppResources
import net.lannevio.copymaster.basic.BaseActivity
import net.lannevio.copymaster.group_news.bean.CommentsList
import net.lannevio.copymaster.helpers.ResponseCallback
import net.lannevio.copymaster.helpers.ToastUtils
import net.lannevio.copymaster.service.http.api.ReviewApi
import net.lannevio.marketmaster.appdemo2.R

/**
 * Comments on an article ([EXTRA_INTERACT_ID] empty) or the replies to one comment, and a box to
 * add one. Once something was posted the screen answers RESULT_OK with the new "comments_count".
 */
class NewsCommentsActivity : BaseActivity() {
    /**
     * Missing extras become "" instead of null; the same holds for interactId below.
     */
    private val aid by lazy { intent.getStringExtra(EXTRA_AID) ?: "" }
    private val interactId by lazy { intent.getStringExtra(EXTRA_INTERACT_ID) ?: "" }
    /**
     * Defaults to 1 when the extra is missing, matching CommentsFragment.
     */
    private val srcType by lazy { intent.getIntExtra(EXTRA_SRC_TYPE, 1) }
    /**
     * Uses the same row layout and fields as CommentsFragment's adapter.
     */
    private val adapter = object : BaseQuickAdapter<CommentsList.DataBean.ListBean, BaseViewHolder>(R.layout.item_comment, arrayListOf()) {
        override fun convert(helper: BaseViewHolder, item: CommentsList.DataBean.ListBean) {
            helper.setText(R.id.item_comment_name, item.nickName)
            helper.setText(R.id.item_comment_time, item.time)
            helper.setText(R.id.item_comment_content, item.content)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_news_comments

    override fun initView() {
        findViewById<ImageView>(AppResources.ViewIds.top_bar_back).setOnClickListener { finish() }
        findViewById<TextView>(AppResources.ViewIds.top_bar_title).setText(R.string.news_comments)
        val recycler = findViewById<RecyclerView>(AppResources.ViewIds.nc_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recycler)
        findViewById<TextView>(AppResources.ViewIds.nc_send).setOnClickListener { send() }
    }

    override fun initData() {
        // Offset 0 and limit 100: anything past the first 100 entries is never shown. With no
        // onFailure here, a failed load leaves the list empty and silent.
        ReviewApi.getComments(aid, interactId, srcType, 0, 100, object : ResponseCallback<CommentsList>() {
            override fun onSuccess(response: CommentsList) {
                adapter.setNewData(response.data.list.toMutableList())
            }
        })
    }

    private fun send() {
        val input = findViewById<EditText>(AppResources.ViewIds.nc_input)
        // Trimmed, so text made only of spaces posts nothing and sends no request.
        val content = input.text.toString().trim()
        if (content.isEmpty()) {
            return
        }
        // An empty interactId posts a comment on the article; otherwise the text is posted as a
        // reply to that comment.
        ReviewApi.addComment(aid, interactId, srcType, content, object : ResponseCallback<CommentsList>() {
            override fun onStart() {
                showLoadingDialog()
            }

            override fun onSuccess(response: CommentsList) {
                // Cleared only on success, so the text survives a failed post.
                input.setText("")
                adapter.setNewData(response.data.list.toMutableList())
                // Set again after each successful post, and the last one is what the caller gets:
                // after a post that makes 12, comments_count is 12.
                setResult(RESULT_OK, Intent().putExtra("comments_count", response.data.total))
            }

            override fun onFailure(message: String) {
                // An empty failure message shows no toast.
                if (message.isNotEmpty()) ToastUtils.show(message)
            }

            // Runs after either outcome, so the dialog never stays open.
            override fun onFinish() {
                hideLoadingDialog()
            }
        })
    }

    companion object {
        private const val EXTRA_AID = "NEWS_COMMENTS_AID"
        private const val EXTRA_INTERACT_ID = "NEWS_COMMENTS_INTERACT_ID"
        private const val EXTRA_SRC_TYPE = "NEWS_COMMENTS_SRC_TYPE"

        /** Opened for result 10001, which the review page answers by counting and reloading. */
        @JvmStatic
        fun start(activity: Activity, aid: String?, interactId: String?, srcType: Int) {
            // A null aid or interactId is stored as null and read back as "".
            val intent = Intent(activity, NewsCommentsActivity::class.java)
                .putExtra(EXTRA_AID, aid)
                .putExtra(EXTRA_INTERACT_ID, interactId)
                .putExtra(EXTRA_SRC_TYPE, srcType)
            // The caller's onActivityResult tells this page apart by request code 10001.
            activity.startActivityForResult(intent, 10001)
        }
    }
}
