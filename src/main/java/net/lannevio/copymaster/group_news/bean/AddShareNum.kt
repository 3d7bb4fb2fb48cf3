package net.lannevio.copymaster.group_news.bean

/** The article's share count after a share. */
class AddShareNum(val code: String = "", val message: String = "", val data: Int = 0)
