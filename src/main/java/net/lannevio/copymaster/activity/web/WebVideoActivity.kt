/*
 * Opens a master's video page on the gateway in the shared web screen, and gives the page a
 * default title when the caller passed none.
 */
package net.lannevio.copymaster.activity.web

import android.content.Context
import android.content.Intent
import net.lannevio.copymaster.basic.App
import net.lannevio.marketmaster.appdemo2.R

/** A master's video page on the gateway, by the master's aid, in the web page screen. */
class WebVideoActivity : GuideActivity() {
    override fun initView() {
        // The default title goes into the intent before super.initView runs, because
        // super.initView reads the title from there.
        if (intent.getStringExtra(EXTRA_TITLE) == null) {
            intent.putExtra(EXTRA_TITLE, getString(R.string.home_web_video_title))
        }
        super.initView()
    }

    /**
     * With aid "42" this loads currentHost + "webVideo?aid=42"; with no aid the parameter is left
     * empty.
     */
    override fun pageUrl(): String = App.getInstance().currentHost + "webVideo?aid=" + (intent.getStringExtra(EXTRA_AID) ?: "")

    companion object {
        const val EXTRA_AID = "VIDEO_AID"

        @JvmStatic
        fun start(context: Context, aid: String) {
            context.startActivity(Intent(context, WebVideoActivity::class.java).putExtra(EXTRA_AID, aid))
        }
    }
}
