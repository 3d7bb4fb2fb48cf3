package net.lannevio.copymaster.basic

import com.google.gson.JsonObject

/**
 * @Description: JsonObject 视图。
 */
interface JsonDataView : LoadFailed {
    /**
     *
     * @param json JsonObject
     */
    fun showJson(json: JsonObject)
}
