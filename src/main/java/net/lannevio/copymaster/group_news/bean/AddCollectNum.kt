package net.lannevio.copymaster.group_news.bean

/** The article's collect count after a collect or uncollect. */
class AddCollectNum(val code: String = "", val message: String = "", val data: Int = 0)
