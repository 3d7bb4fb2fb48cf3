package net.lannevio.copymaster.helpers

import android.util.Log

/** The app's log, under one tag. */
object Logger {
    private const val TAG = "CopyMaster"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
