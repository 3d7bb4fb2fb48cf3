/*
 * Retrofit declarations for live rooms: a GET of a channel's viewer count read as IResult<Long>,
 * and a form POST changing a live's state.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Live rooms: viewers in a channel, and the anchor's state ("2" ends the live). */
interface LiveService {
    @GET("live/peopleSize")
    fun getPeopleSize(@Query("channelId") channelId: String): Call<IResult<Long>>

    /**
     * The state is a string form field, sent with the login's token and account.
     */
    @FormUrlEncoded
    @POST("live/updateState")
    fun updateLiveState(@Field("accessToken") accessToken: String, @Field("accountId") accountId: String,
                        @Field("liveId") liveId: String, @Field("state") state: String): Call<IResult<String>>
}
