package net.lannevio.copymaster.group_news.bean

import com.google.gson.annotations.SerializedName

/** A teacher's expert chat group, and whether the user is in it already. */
class TeacherDetail(val code: String = "", val message: String = "", val data: Data = Data()) {
    class Data(
        @SerializedName("isUserInGroup") val isIsUserInGroup: Boolean = false,
        val expertChatGroupId: String = "",
        val expertChatGroupName: String = "",
        val expertChatGroupImg: String = "",
        /** The group's id on the chat service. */
        val expertChatGroupHuanxinId: String = ""
    )
}
