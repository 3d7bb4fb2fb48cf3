// The views of layout activity_log_in, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.activity_log_in

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import net.lannevio.marketmaster.appdemo2.R

val Activity.login_tab_layout: TabLayout get() = findViewById(R.id.login_tab_layout)
val Activity.login_view_pager: ViewPager get() = findViewById(R.id.login_view_pager)
val Activity.top_bar_back: ImageView get() = findViewById(R.id.top_bar_back)
