package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.Banner
import net.lannevio.copymaster.bean.HomeMaster
import net.lannevio.copymaster.bean.IResultArray
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The home page's content: banners of one place ([type], see MainHomePresenter) and the masters. */
interface HomeService {
    @GET("home/banners")
    fun getBanners(@Query("type") type: Int, @Query("lang") lang: String): Call<IResultArray<Banner>>

    @GET("home/masters")
    fun getMasters(@Query("lang") lang: String): Call<IResultArray<HomeMaster>>
}
