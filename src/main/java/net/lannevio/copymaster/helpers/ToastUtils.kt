package net.lannevio.copymaster.helpers

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/** Short toasts over the application context, for callers that hold no context. */
object ToastUtils {
    @JvmStatic
    fun show(text: CharSequence) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(@StringRes resId: Int) {
        show(Utils.getApp().getText(resId))
    }
}
