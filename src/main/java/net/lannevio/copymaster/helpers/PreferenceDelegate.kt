/*
 * Every read and write goes through the application context from Utils.getApp(), to the single
 * preferences file PREFS_NAME. Which typed getter or putter is used depends on the runtime type,
 * so only String, Int, Long, Float and Boolean work.
 */
package net.lannevio.copymaster.helpers

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in the app's SharedPreferences under [key]; [default] also fixes its type. */
class PreferenceDelegate<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        /**
         * LocaleUtils reads the language setting from this same file through prefs().
         */
        const val PREFS_NAME = "copymaster"

        @JvmStatic
        fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val p = prefs(Utils.getApp())
        // The type is chosen from the default, so a null default throws. A key stored earlier
        // under another type makes the typed getter throw ClassCastException.
        return when (default) {
            is String -> p.getString(key, default)
            is Int -> p.getInt(key, default)
            is Long -> p.getLong(key, default)
            is Float -> p.getFloat(key, default)
            is Boolean -> p.getBoolean(key, default)
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val e = prefs(Utils.getApp()).edit()
        // The type is chosen from the value itself, so assigning null throws.
        when (value) {
            is String -> e.putString(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            is Boolean -> e.putBoolean(key, value)
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        }
        // apply() changes the in-memory values at once and writes to disk in the background.
        e.apply()
    }
}
