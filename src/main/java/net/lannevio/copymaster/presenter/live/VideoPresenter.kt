/*
 * Pages through a user's video list for a view, ten items per request. getVideoList restarts from
 * offset 0 and getMoreVideoList continues from offset, and both success paths advance offset by
 * the pager's size, so the first page must load before later pages make sense. Failures report -1
 * for a request error, 2 for a rejected first page and 3 for a rejected later page.
 */
package net.lannevio.copymaster.presenter.live

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.VideoView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.VideoPlay
import net.lannevio.copymaster.impl.VideoDemandModelService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class VideoPresenter(view: VideoView):BasePresenter<VideoView>(){
    private val service = App.instance.retrofit.create(VideoDemandModelService::class.java)
    private val limit = 10
    /**
     * Next start index sent to fetchVideos; only the two fetch methods change it.
     */
    private var offset = 0
    init { onResult(view) }
    fun getVideoList(userId:String){
        // Reset when the request is sent, not when it answers, so a later-page reply still pending
        // will add its size on top.
        offset = 0
        service.fetchVideos(userId,"0",0,limit).enqueue(object : HttpCallback<IResult<IPager<VideoPlay>>>() {
            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }

            override fun handleResponse(call: Call<IResult<IPager<VideoPlay>>>, response: Response<IResult<IPager<VideoPlay>>>) {
                if (response.isSuccessful) {
                    response.body()?.also {
                        if (it.isSuccessful) {
                            // The first page advances by the number of items received.
                            offset += it.data.size
                            view?.onShowVideoList(it.data.list,limit)
                        } else {
                            view?.onLoadFailed(2,it.message)
                        }
                    }
                }
            }
        })
    }
    fun getMoreVideoList(userId: String){
        service.fetchVideos(userId,"0",offset,limit).enqueue(object : HttpCallback<IResult<IPager<VideoPlay>>>() {
            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }

            override fun handleResponse(call: Call<IResult<IPager<VideoPlay>>>, response: Response<IResult<IPager<VideoPlay>>>) {
                if (response.isSuccessful) {
                    response.body()?.also {
                        if (it.isSuccessful) {
                            // For example, a first page of size 10 leaves offset at 10; this call
                            // then asks from 10, and a reply of size 7 moves it to 17.
                            offset += it.data.size
                            view?.onShowMoreVideoList(it.data.list,limit)
                        } else {
                            view?.onLoadFailed(3,it.message)
                        }
                    }
                }
            }
        })
    }
}
