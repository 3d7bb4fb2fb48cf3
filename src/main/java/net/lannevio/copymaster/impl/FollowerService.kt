package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IMyFollowerPager
import net.lannevio.copymaster.bean.IResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The followers of a trader, a page at a time. [orderState] is the index in follower_order_state,
 * [accountType] "" for every account, [followType] "" for every follow method.
 */
interface FollowerService {
    @GET("follower/list")
    fun getMyFollowers(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                       @Query("orderState") orderState: String, @Query("accountType") accountType: String,
                       @Query("followType") followType: String, @Query("offset") offset: Int,
                       @Query("limit") limit: Int): Call<IResult<IMyFollowerPager>>
}
