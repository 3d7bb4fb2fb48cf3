// The views of layout activity_webview_guide, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.activity_webview_guide

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.marketmaster.appdemo2.R

val Activity.top_bar_back: ImageView get() = findViewById(R.id.top_bar_back)
val Activity.top_bar_title: TextView get() = findViewById(R.id.top_bar_title)
val Activity.webView: WebView get() = findViewById(R.id.webView)
