package net.lannevio.copymaster.impl

import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.MessageItem
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The message centre, a page at a time: [type] 0 all, 1 notices, 2 system messages. */
interface MessageService {
    @GET("message/list")
    fun loadMessages(@Query("type") type: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Call<IResult<IPager<MessageItem>>>
}
