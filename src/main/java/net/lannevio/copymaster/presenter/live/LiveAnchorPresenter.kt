/*
 * Drives an anchor's live-room screen: it reads received chat messages from a conversation's local
 * store, polls the room's audience count every minute, and sends a live-state update for the
 * logged-in account. Replies reach the view only through null-checked calls on view.
 */
package net.lannevio.copymaster.presenter.live

import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.LiveAnchorView
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.bean.IResult
import net.lannevio.copymaster.impl.LiveService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

class LiveAnchorPresenter(view: LiveAnchorView) : BasePresenter<LiveAnchorView>() {

	private val service: LiveService by lazy {
		App.instance.retrofit.create(LiveService::class.java)
	}

	init {
		onResult(view)
	}

	/**
	 * 获取已接收的聊天消息
	 */
	fun getPageData(mConversation: EMConversation): List<EMMessage> {
		// Asks for up to Int.MAX_VALUE messages, so the whole stored history is loaded in one
		// pass.
		val messages = mConversation.loadMoreMsgFromDB("", Int.MAX_VALUE)
		val received = arrayListOf<EMMessage>()
		messages.forEach {
			if (it.direct() != EMMessage.Direct.SEND) {
				received += it
			}
		}
		// Runs after loading, so sent messages that were filtered out are marked read too.
		mConversation.markAllMessagesAsRead()
		return received
	}

	/**
	 * 定时刷新直播间的人数..
	 */
	fun startLiveRoomPeopleSizeTimer(channelId: String) {
		service.getPeopleSize(channelId).enqueue(object : HttpCallback<IResult<Long>>() {
			override fun onRequestError() {
				view?.showCountdown(1)
			}

			override fun handleResponse(call: Call<IResult<Long>>, response: Response<IResult<Long>>) {
				if (response.isSuccessful) {
					response.body()?.let {
						if (it.isSuccessful) {
							// The count is shown plus one, so a reply of 4 shows 5, while a failed
							// request shows 1.
							view?.showCountdown(it.data + 1)
						}
					}
				}
			}
		})
		// Each call schedules the next one 60,000 ms later on GlobalScope, and the chain stops
		// only when view is null as the delay ends.
		GlobalScope.launch {
			delay(1000 * 60)
			if (view != null) {
				startLiveRoomPeopleSizeTimer(channelId)
			}
		}
	}

	fun changeLiveState(liveId: String) {
		// With no login parameters nothing is sent and the view gets no callback.
		App.instance.loginParam?.let {
			service.updateLiveState(it.accessToken, it.accountId, liveId, "2").enqueue(object : HttpCallback<IResult<String>>() {
				override fun onRequestError() {
					view?.onLoadFailed(2)
				}

				override fun handleResponse(call: Call<IResult<String>>, response: Response<IResult<String>>) {
					if (response.isSuccessful) {
						response.body()?.let {
							if (it.isSuccessful) {
								view?.hideCountdown()
							}
						}
					}
				}
			})
		}
	}
}
