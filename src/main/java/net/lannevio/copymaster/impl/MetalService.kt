/*
 * Retrofit declaration of one GET, product/pactDetails, whose answer is read as
 * IResult<PactDetails>.
 */
package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.PactDetails
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Contract specification of a product. */
interface MetalService {
    @GET("product/pactDetails")
    fun getPactDetails(@Query("code") code: String): Call<IResult<PactDetails>>
}
