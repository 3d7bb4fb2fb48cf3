/*
 * Builds a form POST to the current host's group/joinGroup path and hands it to the callback's
 * enqueue, which sends it and answers on the main thread with the body read as JoinGroup.
 */
package net.lannevio.copymaster.http.api.service

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.group_news.bean.JoinGroup
import net.lannevio.copymaster.http.api.HttpCallback
import okhttp3.FormBody
import okhttp3.Request

/** The chat groups on the gateway: joining one (POST group/joinGroup with the login's token). */
class SearchGroupHttp {
    fun joinGroup(groupId: String, callback: HttpCallback<JoinGroup>) {
        // With no login, accountId and accessToken still go out as empty strings, and the request
        // is sent anyway.
        val login = App.getInstance().loginParam
        val form = FormBody.Builder()
            .add("groupId", groupId)
            .add("accountId", login?.accountId ?: "")
            .add("accessToken", login?.accessToken ?: "")
            .build()
        callback.enqueue(Request.Builder().url(App.getInstance().currentHost + "group/joinGroup").post(form).build(), JoinGroup::class.java)
    }
}
