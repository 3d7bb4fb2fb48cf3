package net.lannevio.copymaster.bean

/** A message of the message centre, read as JSON: [msgType] 1 notice or 2 system, [url] the page it opens. */
class MessageItem(
    val id: String = "",
    val title: String = "",
    val time: String = "",
    private val msgType: Int = 0,
    private val url: String = ""
) : IMessage {
    override fun getMsgType(): Int = msgType
    override fun getUrl(): String = url
}
