package net.lannevio.copymaster.jni

/**
 * Stands in for the native library that held the request-signing key. The key is a setting here:
 * the system property "copymaster.jni.key" ("" when unset); none is made up.
 */
object JNIUtils {
    @JvmStatic
    val key: String get() = System.getProperty("copymaster.jni.key", "")
}
