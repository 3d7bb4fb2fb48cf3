package net.lannevio.copymaster.product

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Trade requests on their way to the hub, by key: ProductService puts them, ProductManager takes them. */
object PositionStore {
    private val requests = ConcurrentHashMap<String, Any>()

    fun putRequest(request: Any): String {
        val key = UUID.randomUUID().toString()
        requests[key] = request
        return key
    }

    fun getRequest(key: String?): Any? = key?.let { requests[it] }

    fun removeRequest(key: String?) {
        key?.let { requests.remove(it) }
    }
}
