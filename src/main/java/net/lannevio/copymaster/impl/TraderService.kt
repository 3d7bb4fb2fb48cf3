package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Applying to become a trader: the state of the account's application (-1 none yet), and the apply. */
interface TraderService {
    @GET("trader/issueConfig")
    fun getIssueStatus(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String): Call<IResult<Int>>

    @FormUrlEncoded
    @POST("trader/apply")
    fun applyToTrader(@Field("accessToken") accessToken: String, @Field("accountId") accountId: String): Call<IResult<String>>
}
