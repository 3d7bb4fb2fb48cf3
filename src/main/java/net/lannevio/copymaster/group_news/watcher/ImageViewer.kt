/*
 * Each call builds a new full-screen dialog with a black background that holds one ImageView.
 * Glide loads the URL into it in the background, and a tap on the image dismisses the dialog.
 */
package net.lannevio.copymaster.group_news.watcher

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows one picture of an article full screen; a tap closes it. */
object ImageViewer {
    @JvmStatic
    fun show(activity: Activity, imageUrl: String?) {
        // A finishing activity, or a null or empty URL, returns before any dialog is built.
        if (activity.isFinishing || imageUrl.isNullOrEmpty()) {
            return
        }
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        Glide.with(activity).load(imageUrl).into(image)
        dialog.show()
    }
}
