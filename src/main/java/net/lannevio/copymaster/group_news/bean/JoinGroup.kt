package net.lannevio.copymaster.group_news.bean

/** The answer to joining a chat group; [data] is the group joined. */
class JoinGroup(val code: String = "", val message: String = "", val data: String? = null)
