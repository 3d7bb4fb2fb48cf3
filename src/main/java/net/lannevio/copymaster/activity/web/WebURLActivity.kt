package net.lannevio.copymaster.activity.web

import android.content.Context

/** A document page (about, privacy, terms, disclaimer) under its title, in the given language ("clang" added). */
class WebURLActivity : GuideActivity() {

    override fun pageUrl(): String {
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        return url + (if (url.contains("?")) "&" else "?") + "clang=" + (intent.getStringExtra(EXTRA_LANG) ?: "")
    }

    companion object {
        private const val EXTRA_LANG = "WEB_LANG"

        @JvmStatic
        fun start(context: Context, title: String?, url: String, lang: String) {
            context.startActivity(GuideActivity.intent(context, WebURLActivity::class.java, title, url).putExtra(EXTRA_LANG, lang))
        }
    }
}
