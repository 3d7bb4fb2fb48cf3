package net.lannevio.copymaster.connection.bean

/** An EventBus notice about the connection: its event code and message. */
class ConnectionCallback(private val eventCode: Int, private val message: String?) {
    fun eventCode(): Int = eventCode

    fun message(): String? = message
}
