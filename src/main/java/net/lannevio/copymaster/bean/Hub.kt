package net.lannevio.copymaster.bean

/** Login to the gateway hub: sequence number, client address and device id. */
class LoginReq(val msgSeq: Long, val clientIp: String, val deviceId: String)

/** The hub's login answer: the account [login] and its [group]. */
class LoginRes(val login: Long = 0, val group: String = "")

/**
 * One record of the hub's initial download or of a settings update: [dataId] says what
 * [dataObject] (a JSON text) holds ("C", "G", "P", "O", "L", "A", "S", "E", ...).
 */
class InitialRes(val dataId: String = "", val dataObject: String = "", val login: Long = 0)
