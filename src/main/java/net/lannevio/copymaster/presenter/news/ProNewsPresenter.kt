/*
 * Fetches pages of news items through NewsService and hands them to a ProNewsView. loadData
 * restarts paging from offset zero and shows the first page with showProNews. loadMore continues
 * from the running offset and adds the page with appendProNews. Both methods share offset and
 * limit, so loadData has to run before loadMore for the pages to line up.
 */
package net.lannevio.copymaster.presenter.news

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ProNewsView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.ProNews
import net.lannevio.copymaster.impl.NewsService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class ProNewsPresenter(view: ProNewsView)
    : BasePresenter<ProNewsView>() {

    /**
     * Number of items received since the last loadData, sent as the start of the next request. It
     * advances only when a successful response arrives, so a loadMore sent before the previous one
     * answers asks for the same page again.
     */
    private var offset = 0
    private var limit = 0
    private val service = App.getInstance().retrofit.create(NewsService::class.java)

    init {
        // Page size sent with every request, and also handed to the view alongside each page.
        limit = 10
        setView(view)
    }

    fun loadData() {
        offset = 0
        service.loadNews(offset.toString(), limit.toString()).enqueue(object : HttpCallback<IResult<IPager<ProNews>>>(){
            override fun handleResponse(call: Call<IResult<IPager<ProNews>>>, response: Response<IResult<IPager<ProNews>>>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    result?.let {
                        // A result code of zero means success. Any other code goes to onLoadFailed
                        // with 1 and the server message. An unsuccessful HTTP status or an empty
                        // body reports nothing to the view.
                        if (it.code.toInt() == 0) {
                            offset += it.data.size
                            view?.showProNews(it.data.list, limit)
                        } else {
                            view?.onLoadFailed(1, it.message)
                        }
                    }
                }
            }

            override fun onRequestError() {
                // -1 marks a failed request, as opposed to 1 for an error code returned by the
                // server.
                view?.onLoadFailed(-1)
            }
        })
    }

    fun loadMore() {
        service.loadNews(offset.toString(), limit.toString()).enqueue(object : HttpCallback<IResult<IPager<ProNews>>>(){
            override fun handleResponse(call: Call<IResult<IPager<ProNews>>>, response: Response<IResult<IPager<ProNews>>>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    result?.let {
                        if (it.code.toInt() == 0) {
                            offset += it.data.size
                            view?.appendProNews(it.data.list, limit)
                        } else {
                            view?.onLoadFailed(1, it.message)
                        }
                    }
                }
            }

            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }
        })
    }

}
