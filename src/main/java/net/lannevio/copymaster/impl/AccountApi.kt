/*
 * Retrofit declarations of the gateway's account endpoints, each returning a Call that the caller
 * executes or enqueues, answered as IResult.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.LoginParam
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The gateway's account calls. [sign] carries `oncestr` and `timestamp_now`. */
interface AccountApi {
    /**
     * The sign map goes into the query string, the rest into the form body; a null pushToken
     * leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("account/login")
    fun login(@QueryMap sign: Map<String, String>, @Field("name") name: String, @Field("password") password: String,
              @Field("type") type: String, @Field("pushToken") pushToken: String?): Call<IResult<LoginParam>>

    /**
     * Same endpoint, with no pushToken field at all.
     */
    @FormUrlEncoded
    @POST("account/login")
    fun loginLegacy(@QueryMap sign: Map<String, String>, @Field("name") name: String, @Field("password") password: String,
                    @Field("type") type: String): Call<IResult<LoginParam>>

    /**
     * Same endpoint, adding the displayName field.
     */
    @FormUrlEncoded
    @POST("account/login")
    fun loginWithDisplayName(@QueryMap sign: Map<String, String>, @Field("name") name: String, @Field("password") password: String,
                             @Field("type") type: String, @Field("pushToken") pushToken: String?,
                             @Field("displayName") displayName: String): Call<IResult<LoginParam>>

    /**
     * The new nickname goes as a form POST with the token; the answer's data is a String.
     */
    @FormUrlEncoded
    @POST("account/modifyNickname")
    fun modifyNickname(@Field("accessToken") accessToken: String, @Field("accountId") accountId: String,
                       @Field("nickName") nickName: String): Call<IResult<String>>
}
