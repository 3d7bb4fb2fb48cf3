// The views of layout activity_online_statement_selection, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.activity_online_statement_selection

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import net.lannevio.marketmaster.appdemo2.R

/**
 * Each getter searches the activity's current content view, so it works only after setContentView
 * with this layout.
 */
val Activity.history_profit_limit_start: TextView get() = findViewById(R.id.history_profit_limit_start)
val Activity.history_profit_limit_end: TextView get() = findViewById(R.id.history_profit_limit_end)
val Activity.history_profit_limit_query: TextView get() = findViewById(R.id.history_profit_limit_query)
/**
 * Other layout packages declare top_bar_title and top_bar_back too; the import picks which
 * extension a file uses.
 */
val Activity.top_bar_title: TextView get() = findViewById(R.id.top_bar_title)
val Activity.top_bar_back: ImageView get() = findViewById(R.id.top_bar_back)
