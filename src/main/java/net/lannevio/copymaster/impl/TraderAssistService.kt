package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IResultArray
import net.lannevio.copymaster.bean.TraderNicknames
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Nicknames of the traders behind followed positions; [traderIds] is comma-separated. */
interface TraderAssistService {
    @GET("trader/nicknames")
    fun getTraderNicknames(@Query("traderIds") traderIds: String): Call<IResultArray<TraderNicknames>?>
}
