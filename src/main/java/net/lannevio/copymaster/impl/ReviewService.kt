/*
 * Retrofit declarations of a reviewed article's interaction endpoints: reads are GETs with query
 * parameters, writes are form-encoded POSTs carrying accountId and accessToken. Each answer is
 * read straight into its own bean, not an IResult wrapper.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.group_news.bean.AddCollectNum
import net.lannevio.copymaster.group_news.bean.AddLikeNum
import net.lannevio.copymaster.group_news.bean.AddShareNum
import net.lannevio.copymaster.group_news.bean.CommentsList
import net.lannevio.copymaster.group_news.bean.ProfessionalReviews
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Interactions with a reviewed article [aid] of kind [srcType]: its counts, like, collect, share
 * ([shareType] names the target) and its comments; [interactId] "" means the article itself.
 */
interface ReviewService {
    @GET("news/reviews")
    fun getReviews(@Query("aid") aid: String, @Query("srcType") srcType: Int,
                   @Query("accountId") accountId: String): Call<ProfessionalReviews>

    /**
     * The like value is an Int sent as given; the caller chooses the value to send.
     */
    @FormUrlEncoded
    @POST("news/like")
    fun setLike(@Field("aid") aid: String, @Field("srcType") srcType: Int, @Field("like") like: Int,
                @Field("accountId") accountId: String, @Field("accessToken") accessToken: String): Call<AddLikeNum>

    /**
     * Mirrors setLike with the same fields and an Int collect value, but uses its own endpoint and
     * the AddCollectNum answer.
     */
    @FormUrlEncoded
    @POST("news/collect")
    fun setCollect(@Field("aid") aid: String, @Field("srcType") srcType: Int, @Field("collect") collect: Int,
                   @Field("accountId") accountId: String, @Field("accessToken") accessToken: String): Call<AddCollectNum>

    @FormUrlEncoded
    @POST("news/share")
    fun addShare(@Field("aid") aid: String, @Field("srcType") srcType: Int, @Field("shareType") shareType: String,
                 @Field("accountId") accountId: String, @Field("accessToken") accessToken: String): Call<AddShareNum>

    /**
     * This paging uses Int offset and limit, unlike the string paging of NewsService.
     */
    @GET("news/comments")
    fun getComments(@Query("aid") aid: String, @Query("interactId") interactId: String, @Query("srcType") srcType: Int,
                    @Query("offset") offset: Int, @Query("limit") limit: Int): Call<CommentsList>

    /**
     * Posting a comment answers with the same CommentsList type that getComments reads.
     */
    @FormUrlEncoded
    @POST("news/comment")
    fun addComment(@Field("aid") aid: String, @Field("interactId") interactId: String, @Field("srcType") srcType: Int,
                   @Field("content") content: String, @Field("accountId") accountId: String,
                   @Field("accessToken") accessToken: String): Call<CommentsList>
}
