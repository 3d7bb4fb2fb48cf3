package net.lannevio.copymaster.presenter.news

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.MessageView
import net.lannevio.copymaster.bean.IPager
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.bean.MessageItem
import net.lannevio.copymaster.impl.MessageService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/**
 * Loads one tab of the message centre from the gateway, [limit] messages a page. Failures reach
 * the view as onLoadFailed: -1 when the gateway is not reached, 1 with its message otherwise.
 */
class MessageListPresenter(view: MessageView) : BasePresenter<MessageView>() {

    /** Where the next page starts; loadMessages resets it, each page moves it on. */
    private var offset = 0
    private val limit = 10
    private val service = App.getInstance().retrofit.create(MessageService::class.java)

    init {
        setView(view)
    }

    /** The first page, replacing the list. */
    fun loadMessages(type: Int) {
        offset = 0
        load(type, false)
    }

    /** The next page, added after the rows shown. */
    fun loadMoreMessages(type: Int) {
        load(type, true)
    }

    private fun load(type: Int, append: Boolean) {
        service.loadMessages(type, offset, limit).enqueue(object : HttpCallback<IResult<IPager<MessageItem>>>() {
            override fun handleResponse(call: Call<IResult<IPager<MessageItem>>>, response: Response<IResult<IPager<MessageItem>>>) {
                val result = response.body()
                if (!response.isSuccessful || result == null) {
                    view?.onLoadFailed(-1)
                } else if (!result.isSuccessful) {
                    view?.onLoadFailed(1, result.message)
                } else {
                    offset = result.data.offset
                    if (append) {
                        view?.appendMessages(result.data.list, limit)
                    } else {
                        view?.showMessages(result.data.list, limit)
                    }
                }
            }

            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }
        })
    }
}
