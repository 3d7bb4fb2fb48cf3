package net.lannevio.copymaster.helpers

import java.security.MessageDigest

/** The request signature ("oncestr"): the MD5 of the text, as lower-case hex. */
object SignUtils {
    @JvmStatic
    fun sign(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
