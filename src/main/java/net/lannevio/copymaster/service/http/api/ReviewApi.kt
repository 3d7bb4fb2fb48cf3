package net.lannevio.copymaster.service.http.api

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.group_news.bean.AddCollectNum
import net.lannevio.copymaster.group_news.bean.AddLikeNum
import net.lannevio.copymaster.group_news.bean.AddShareNum
import net.lannevio.copymaster.group_news.bean.CommentsList
import net.lannevio.copymaster.group_news.bean.ProfessionalReviews
import net.lannevio.copymaster.helpers.ResponseCallback
import net.lannevio.copymaster.impl.ReviewService
import retrofit2.Call
import retrofit2.Response

/**
 * The review pages' gateway calls. Each tells its callback onStart, then onSuccess (an answer with
 * code "0") or onFailure (the answer's message, or the network error), then onFinish.
 */
object ReviewApi {
    private val service: ReviewService by lazy { App.instance.retrofit.create(ReviewService::class.java) }

    private val accountId: String get() = App.instance.loginParam?.accountId ?: ""
    private val accessToken: String get() = App.instance.loginParam?.accessToken ?: ""

    @JvmStatic
    fun getReviews(aid: String?, srcType: Int, callback: ResponseCallback<ProfessionalReviews>) {
        send(service.getReviews(aid ?: "", srcType, accountId), callback) { it.code to it.message }
    }

    /** Likes the article, or takes the like back when [isLike] (the user likes it now). */
    @JvmStatic
    fun setLike(aid: String?, srcType: Int, isLike: Boolean, callback: ResponseCallback<AddLikeNum>) {
        send(service.setLike(aid ?: "", srcType, if (isLike) 0 else 1, accountId, accessToken), callback) { it.code to it.message }
    }

    /** Collects the article, or takes it back when [isCollect]. */
    @JvmStatic
    fun setCollect(aid: String?, srcType: Int, isCollect: Boolean, callback: ResponseCallback<AddCollectNum>) {
        send(service.setCollect(aid ?: "", srcType, if (isCollect) 0 else 1, accountId, accessToken), callback) { it.code to it.message }
    }

    @JvmStatic
    fun addShare(aid: String?, srcType: Int, shareType: String, callback: ResponseCallback<AddShareNum>) {
        send(service.addShare(aid ?: "", srcType, shareType, accountId, accessToken), callback) { it.code to it.message }
    }

    @JvmStatic
    fun getComments(aid: String?, interactId: String?, srcType: Int, offset: Int, limit: Int, callback: ResponseCallback<CommentsList>) {
        send(service.getComments(aid ?: "", interactId ?: "", srcType, offset, limit), callback) { it.code to it.message }
    }

    /** Posts a comment on the article, or a reply to the comment [interactId]; answers the new list. */
    @JvmStatic
    fun addComment(aid: String?, interactId: String?, srcType: Int, content: String, callback: ResponseCallback<CommentsList>) {
        send(service.addComment(aid ?: "", interactId ?: "", srcType, content, accountId, accessToken), callback) { it.code to it.message }
    }

    private fun <T> send(call: Call<T>, callback: ResponseCallback<T>, status: (T) -> Pair<String, String>) {
        callback.onStart()
        call.enqueue(object : HttpCallback<T>() {
            override fun onRequestError() {
                callback.onFailure("")
                callback.onFinish()
            }

            override fun handleResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null && status(body).first == "0") {
                    callback.onSuccess(body)
                } else {
                    callback.onFailure(body?.let { status(it).second } ?: response.message())
                }
                callback.onFinish()
            }
        })
    }
}
