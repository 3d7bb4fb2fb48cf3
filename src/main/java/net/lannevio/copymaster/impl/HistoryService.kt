/*
 * Retrofit query for one page of capital history; every argument, paging included, is sent as a
 * string query parameter.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IHistoryCapitalPager
import net.lannevio.copymaster.bean.IResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Deposits and withdrawals of an account; an empty [type] means every kind. */
interface HistoryService {
    /**
     * The caller formats the time range and paging as strings; an empty type is still sent, as
     * type= with no value.
     */
    @GET("history/capital")
    fun getCapitalHistory(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                          @Query("startTime") startTime: String, @Query("endTime") endTime: String,
                          @Query("offset") offset: String, @Query("limit") limit: String,
                          @Query("type") type: String): Call<IResult<IHistoryCapitalPager>>
}
