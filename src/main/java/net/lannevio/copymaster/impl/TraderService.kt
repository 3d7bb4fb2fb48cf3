package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.ListedItem
import net.lannevio.copymaster.bean.TraderOrder
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Applying to become a trader: the state of the account's application (-1 none yet), and the apply.
 * The listed traders, a page at a time (followFlag against the account sent, "" a guest), and a
 * listed trader's own orders that its followers copy ([type] 1 open, 2 closed).
 */
interface TraderService {
    @GET("trader/issueConfig")
    fun getIssueStatus(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String): Call<IResult<Int>>

    @FormUrlEncoded
    @POST("trader/apply")
    fun applyToTrader(@Field("accessToken") accessToken: String, @Field("accountId") accountId: String): Call<IResult<String>>

    @GET("trader/listed")
    fun getListedTraders(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                         @Query("offset") offset: Int, @Query("limit") limit: Int): Call<IResult<IPager<ListedItem>>>

    @GET("trader/orders")
    fun getTraderOrders(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                        @Query("type") type: Int, @Query("offset") offset: Int,
                        @Query("limit") limit: Int): Call<IResult<IPager<TraderOrder>>>
}
