package net.lannevio.copymaster.helpers

import android.annotation.SuppressLint
import android.provider.Settings
import com.blankj.utilcode.util.Utils

object DeviceInfo {
    /** The device's ANDROID_ID, or "" when the system has none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(Utils.getApp().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
