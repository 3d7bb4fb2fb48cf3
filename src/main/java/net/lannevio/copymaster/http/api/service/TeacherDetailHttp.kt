/*
 * Builds the teacher-detail URL from the current host and hands a GET request to the callback,
 * which parses the answer as TeacherDetail.
 */
package net.lannevio.copymaster.http.api.service

import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.group_news.bean.TeacherDetail
import net.lannevio.copymaster.http.api.HttpCallback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** A teacher's details from the gateway: GET group/teacherDetail?teacherId=&accountId=. */
object TeacherDetailHttp {
    @JvmStatic
    fun getTeacherDetail(teacherId: String, callback: HttpCallback<TeacherDetail>) {
        // toHttpUrl throws IllegalArgumentException when currentHost plus the path is not a valid
        // http or https URL, and addQueryParameter encodes the values; with no login, accountId is
        // sent empty.
        val url = (App.getInstance().currentHost + "group/teacherDetail").toHttpUrl().newBuilder()
            .addQueryParameter("teacherId", teacherId)
            .addQueryParameter("accountId", App.getInstance().loginParam?.accountId ?: "")
            .build()
        callback.enqueue(Request.Builder().url(url).build(), TeacherDetail::class.java)
    }
}
