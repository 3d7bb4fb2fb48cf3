package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.VideoPlay
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Videos on demand of a user, a page at a time. */
interface VideoDemandModelService {
    @GET("video/list")
    fun fetchVideos(@Query("userId") userId: String, @Query("type") type: String, @Query("offset") offset: Int,
                    @Query("limit") limit: Int): Call<IResult<IPager<VideoPlay>>>
}
