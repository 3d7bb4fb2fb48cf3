package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.RecordDetail
import net.lannevio.copymaster.bean.WalletRecord
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The wallet records of an account, a page at a time, and the detail of one record. */
interface WalletService {
    @GET("wallet/records")
    fun getWalletRecords(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                         @Query("type") type: Int, @Query("offset") offset: Int,
                         @Query("limit") limit: Int): Call<IResult<IPager<WalletRecord>>>

    @GET("wallet/recordDetail")
    fun getRecordDetail(@Query("accessToken") accessToken: String, @Query("accountId") accountId: String,
                        @Query("aid") aid: String): Call<IResult<RecordDetail>>
}
