package net.lannevio.copymaster.group_news.bean

/** A page of an article's comments (or of one comment's replies), [time] as the gateway writes it. */
class CommentsList(val code: String = "", val message: String = "", val data: DataBean = DataBean()) {
    class DataBean(val total: Int = 0, val list: List<ListBean> = emptyList()) {
        class ListBean(
            val interactId: String = "",
            val nickName: String = "",
            val content: String = "",
            val time: String = "",
            val replyCount: Int = 0
        )
    }
}
