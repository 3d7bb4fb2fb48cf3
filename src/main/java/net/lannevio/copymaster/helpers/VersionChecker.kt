package net.lannevio.copymaster.helpers

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the remote configuration that WelcomeActivity applies: GET <address>?version=<version>, the
 * body handed to the callback on the main thread ([ResponseCallback.onFailure] on any error).
 */
object VersionChecker {
    /**
     * The configuration server's address. The key names an address the maker hid; it is not decoded:
     * the address is the setting copymaster.config.url (system property), else the resource string
     * config_url.
     */
    @JvmStatic
    fun resolveKey(key: String): String {
        System.getProperty("copymaster.config.url")?.let { return it }
        val app = Utils.getApp()
        val id = app.resources.getIdentifier("config_url", "string", app.packageName)
        return if (id != 0) app.getString(id) else ""
    }

    @JvmStatic
    fun check(address: String, version: String, callback: ResponseCallback<String>) {
        val main = Handler(Looper.getMainLooper())
        callback.onStart()
        Thread {
            try {
                val connection = URL(address + "?version=" + URLEncoder.encode(version, "UTF-8")).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                val code = connection.responseCode
                val body = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
                main.post { if (code == 200) callback.onSuccess(body) else callback.onFailure("HTTP $code") }
            } catch (e: Exception) {
                main.post { callback.onFailure(e.toString()) }
            }
        }.start()
    }
}
