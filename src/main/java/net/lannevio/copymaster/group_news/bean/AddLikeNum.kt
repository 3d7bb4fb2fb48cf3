package net.lannevio.copymaster.group_news.bean

/** The article's like count after a like or unlike. */
class AddLikeNum(val code: String = "", val message: String = "", val data: Int = 0)
