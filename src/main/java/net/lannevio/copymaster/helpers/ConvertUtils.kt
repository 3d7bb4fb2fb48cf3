/*
 * Collects stateless conversion helpers: density-based dp/px rounding, timestamp and date
 * formatting in GMT, in the device zone, at a fixed GMT+3 offset or in a caller-given zone,
 * US-style currency text without a symbol, a string-array lookup, and a Gson factory. Every
 * formatter creates its own SimpleDateFormat per call, so calls share no mutable formatter state
 * and need no ordering. The nested TypeAdapters turn nulls into 0, "" or 0.0 when writing, and
 * reach Gson only through the gson getter.
 */
package net.lannevio.copymaster.helpers

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import net.lannevio.marketmaster.appdemo2.R
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ConvertUtils {
    /** The object itself, for the callers that write `ConvertUtils.instance` (Kotlin and Java). */
    @JvmField val instance = this

    /**
     * Pattern constants for the format helpers below; DATE_YMDHM_II differs from DATE_YMDHM only
     * by the two spaces between date and time.
     */
    const val DATE_YMDHMS = "yyyy-MM-dd HH:mm:ss"
    const val DATE_YMDHM = "yyyy-MM-dd HH:mm"
    const val DATE_YMDHM_II = "yyyy-MM-dd  HH:mm"
    const val DATE_YMD = "yyyy-MM-dd"
    const val DATE_HM = "HH:mm"
    const val DATE_HMS = "HH:mm:ss"
    const val DATE_MD = "MM.dd"
    const val DATE_MdHms = "MM-dd HH:mm:ss"
    const val DATE_MY = "MM/yyyy"

    fun dp2px(
        context: Context,
        dipValue: Float
    ): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input: at
        // density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
        val scale = context.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }

    fun px2dp(
        context: Context,
        pxValue: Float
    ): Int {
        // Inverse of dp2px with the same rounding: 28px at density 2.75 gives about 10.18 + 0.5,
        // truncated to 10.
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Each read of this property builds a fresh Gson instance with the three adapters below.
     */
    val gson: Gson get() {
        // Adapters are keyed by the classes of the Kotlin companion objects String, Int and Double
        val bind: Gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .registerTypeAdapter(String.javaClass, StringTypeAdapter())
            .registerTypeAdapter(Int.javaClass, IntegerTypeAdapter())
            .registerTypeAdapter(Double.javaClass, NumberTypeAdapter())
            .create()
        return bind
    }

    @SuppressLint("SimpleDateFormat")
    fun formatTimestamp(timestamp: Long, formatter: String): String {
        val formatter = SimpleDateFormat(formatter)
        // Pinning GMT makes the output independent of the device zone: timestamp 0 with DATE_YMD
        // always yields 1970-01-01.
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(timestamp)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatLocalTimestamp(timestamp: Long, formatter: String): String {
        // No zone is set, so the device's default zone applies and the same timestamp can format
        // differently on devices in other zones.
        val formatter = SimpleDateFormat(formatter)
        return formatter.format(timestamp)
    }

    @SuppressLint("SimpleDateFormat")
    fun getNowDate(): String {
        // Today's date as yyyy-MM-dd in the device's default zone.
        return SimpleDateFormat(DATE_YMD).format(System.currentTimeMillis())
    }

    fun formatCurrency(currency: Double) : String {
        // The US currency pattern supplies grouping and two decimals, and blanking the symbol
        // leaves only the number, so 1234.5 becomes 1,234.50; the cast requires
        // getCurrencyInstance to return a DecimalFormat and throws ClassCastException otherwise.
        val format = NumberFormat.getCurrencyInstance(Locale("en", "US"))
        val decimalFormat = format as DecimalFormat
        val symbols = decimalFormat.decimalFormatSymbols
        symbols.currencySymbol = ""
        decimalFormat.decimalFormatSymbols = symbols

        val result = format.format(currency)
        return result
    }

    fun formatTimestampInZone(timestamp: Long, formatter: String, timezone: TimeZone): String {
        val formatter = SimpleDateFormat(formatter)
        // Same steps as formatTimestamp, but the caller chooses the zone.
        formatter.timeZone = timezone
        return formatter.format(timestamp)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date, formatter: String): String {
        val formatter = SimpleDateFormat(formatter)
        // Formats a Date in GMT, giving the same text as formatTimestamp for the same instant and
        // pattern.
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(date)
    }

    @SuppressLint("SimpleDateFormat")
    fun getMt5ServerNow() : String {
        val formatter = SimpleDateFormat(DATE_YMDHMS)
        // GMT+3 is a fixed offset with no daylight saving, so the result is always UTC plus three
        // hours, whatever the device zone.
        formatter.timeZone = TimeZone.getTimeZone("GMT+3")
        return formatter.format(System.currentTimeMillis())
    }

    fun getBuySellTypeName(context: Context, type: Int) : String{
        val typeName = context.resources.getStringArray(R.array.buy_or_sell_type)
        // type indexes the buy_or_sell_type array directly; a value outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        return typeName[type]
    }

    @SuppressLint("SimpleDateFormat")
    fun formatTimestampMulti(timestamp: Long, vararg formatter: String?): List<String> {
        val list: MutableList<String> = ArrayList(formatter.size)
        for (dateFormat in formatter) {
            // Each pattern is formatted in the device's default zone, and the results keep the
            // order of the arguments; a null pattern makes SimpleDateFormat throw
            // NullPointerException.
            list.add(SimpleDateFormat(dateFormat).format(timestamp))
        }
        return list
    }

    fun identityDouble(volume: Double): Double {
        return volume
    }

    fun toVolume(volume: Float): Double {
        // Widening a Float exposes its binary value: 0.1f becomes 0.10000000149011612, not 0.1.
        return volume * 1.0
    }

    /**
     * Writes null as 0 and reads a JSON null as 0, so reads through this adapter never yield null;
     * a token that is not an integer makes nextInt throw.
     */
    internal class IntegerTypeAdapter : TypeAdapter<Int>() {
        override fun write(out: JsonWriter, integer: Int?) {
            if (integer == null) {
                out.value(0)
            } else {
                out.value(integer)
            }
        }

        override fun read(reader: JsonReader?): Int {
            return if (reader?.peek() === JsonToken.NULL) {
                reader.nextNull()
                0
            } else reader?.nextInt() ?: 0
        }
    }

    /**
     * Writing and reading differ: null is written as an empty string, but a JSON null that is read
     * stays null; a numeric token comes back as its text through nextString.
     */
    internal class StringTypeAdapter : TypeAdapter<String?>() {
        override fun write(out: JsonWriter, s: String?) {
            if (s == null) {
                out.value("")
            } else {
                out.value(s)
            }
        }

        override fun read(reader: JsonReader?): String? {
            return if (reader?.peek() === JsonToken.NULL) {
                reader.nextNull()
                null
            } else reader?.nextString() ?: ""
        }
    }

    /**
     * Null is written as 0.0 and a JSON null reads as 0.0; every other value read comes back as a
     * Double from nextDouble.
     */
    internal class NumberTypeAdapter : TypeAdapter<Number>() {

        override fun write(out: JsonWriter, value: Number?) {
            if (value == null) {
                out.value(0.0)
            } else {
                out.value(value)
            }
        }

        override fun read(reader: JsonReader?): Number {
            return if (reader?.peek() === JsonToken.NULL) {
                reader.nextNull()
                0.0
            } else reader?.nextDouble() ?: 0.0
        }
    }
}
