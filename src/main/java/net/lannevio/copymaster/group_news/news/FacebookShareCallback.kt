package net.lannevio.copymaster.group_news.news

import android.app.Activity
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

/** The end of a Facebook share: a cancel says nothing, an error shows its message. */
class FacebookShareCallback(private val activity: Activity) : FacebookCallback<Sharer.Result> {
    override fun onSuccess(result: Sharer.Result) {}

    override fun onCancel() {}

    override fun onError(error: FacebookException) {
        if (!activity.isFinishing) {
            Toast.makeText(activity, error.message ?: error.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
