/*
 * Splits Retrofit's Callback into two abstract hooks. Every response goes to handleResponse,
 * including non-2xx HTTP statuses, so subclasses check success themselves. Transport failures are
 * logged, then reported through onRequestError.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.helpers.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class HttpCallback<T> : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        handleResponse(call, response)
        // Runs only after handleResponse returns, so the subclass reads the response first; if
        // handleResponse throws, this cancel is skipped.
        if (!call.isCanceled) { call.cancel() }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        val message = "${call.request().method}\n${t.message}"
        Logger.log("[log-https-error]$message")
        t.printStackTrace()
        onRequestError()
    }

    abstract fun handleResponse(call: Call<T>, response: Response<T>)

    abstract fun onRequestError()
}
