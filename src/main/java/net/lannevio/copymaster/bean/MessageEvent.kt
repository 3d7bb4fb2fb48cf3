package net.lannevio.copymaster.bean

/** An EventBus message: [code] says what happened, [msg] carries its payload. */
data class MessageEvent<T>(val code: Int, val msg: T)
