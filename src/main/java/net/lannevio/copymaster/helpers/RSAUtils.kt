package net.lannevio.copymaster.helpers

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA encryption of the login password with the gateway's public key (X.509, Base64). The key is
 * a setting: [publicKey], by default the system property "copymaster.rsa.publicKey".
 */
object RSAUtils {
    @JvmStatic
    var publicKey: String? = System.getProperty("copymaster.rsa.publicKey")

    /** RSA/ECB/PKCS1Padding over the UTF-8 bytes, Base64 without line breaks. */
    @JvmStatic
    fun encode(text: String): String {
        val keyText = publicKey ?: throw IllegalStateException("no RSA public key set")
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(keyText, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
