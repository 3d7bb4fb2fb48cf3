package net.lannevio.copymaster.activity.me

import android.content.Context
import net.lannevio.copymaster.activity.web.RegisterActivity

/** Opening a demo (experience) account: the demo-account page of the configuration, in RegisterActivity (type 2). */
object CreateExpAccountActivity {
    @JvmStatic
    fun start(context: Context) {
        RegisterActivity.start(context, 2)
    }
}
