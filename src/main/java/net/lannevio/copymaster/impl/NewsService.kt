/*
 * A single Retrofit GET of news/list; offset and limit are strings, so the caller formats the
 * paging.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.ProNews
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Professional news, a page at a time. */
interface NewsService {
    @GET("news/list")
    fun loadNews(@Query("offset") offset: String, @Query("limit") limit: String): Call<IResult<IPager<ProNews>>>
}
