package net.lannevio.copymaster.http.api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import net.lannevio.copymaster.helpers.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The answer of one gateway request, told on the main thread: [onStart] when it is sent, then
 * [onSuccess] with the answer read as T when its "code" is "0", else [onFailure] with its
 * message (or the network error).
 */
abstract class HttpCallback<T> {

    open fun onStart() {}

    abstract fun onSuccess(data: T?)

    open fun onFailure(errMsg: String?) {
        Logger.log("[log-https-error]$errMsg")
    }

    /** Sends [request] and answers this callback with the body read as [type]. */
    internal fun enqueue(request: Request, type: Class<T>) {
        onStart()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { this@HttpCallback.onFailure(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // Read inside the try, so a connection lost mid-body is told as a failure.
                    val body = response.use { it.body?.string() ?: "" }
                    val json = JSONObject(body)
                    if (json.optString("code") == "0") {
                        val data = gson.fromJson(body, type)
                        main.post { onSuccess(data) }
                    } else {
                        main.post { this@HttpCallback.onFailure(json.optString("message")) }
                    }
                } catch (e: Exception) {
                    main.post { this@HttpCallback.onFailure("${request.url}: ${response.code} ${e.message}") }
                }
            }
        })
    }

    companion object {
        private val client = OkHttpClient()
        private val gson = Gson()
        private val main = Handler(Looper.getMainLooper())
    }
}
