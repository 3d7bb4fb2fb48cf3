package net.lannevio.copymaster.common.codec

import app.protocol.Rc4Codec

/**
 * Encodes the query string of the online statement page with the project's RC4 codec (the
 * constructor flag and setKey are Rc4Codec's: false restarts the key stream for every text). The
 * result is the cipher text as lowercase hex. Without a key the text is returned as it is.
 */
class DateConverter(continuous: Boolean) {
    private val codec = Rc4Codec(continuous)
    private var key = ""

    fun setKey(key: String): DateConverter {
        this.key = key
        if (key.isNotEmpty()) codec.setKey(key)
        return this
    }

    fun encode(text: String): String {
        if (key.isEmpty()) return text
        return codec.crypt(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
