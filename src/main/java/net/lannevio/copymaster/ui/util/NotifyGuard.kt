package net.lannevio.copymaster.ui.util

import com.blankj.utilcode.util.Utils
import net.lannevio.copymaster.helpers.PreferenceDelegate

/** Remembers that the notification guide was offered, so that it is offered once only. */
object NotifyGuard {
    private const val KEY_GUIDE_SHOWN = "NOTIFY_GUIDE_SHOWN"

    /** Whether the guide was shown before; the first call answers false and records the showing. */
    @JvmStatic
    fun isGuideShown(): Boolean {
        val prefs = PreferenceDelegate.prefs(Utils.getApp())
        if (prefs.getBoolean(KEY_GUIDE_SHOWN, false)) {
            return true
        }
        prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply()
        return false
    }
}
