package net.lannevio.copymaster.pushy

import android.app.Activity
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.helpers.DeviceInfo

/** Registers the device for push: no push service is served here, so the device's own id is the token. */
class PushRegistrationTask(private val activity: Activity) {
    fun execute() {
        if (App.getInstance().pushToken == null) {
            App.getInstance().pushToken = DeviceInfo.getAndroidId()
        }
    }
}
