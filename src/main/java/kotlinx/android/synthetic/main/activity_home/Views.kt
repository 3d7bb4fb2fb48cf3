// The views of layout activity_home, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import net.lannevio.marketmaster.appdemo2.R

/**
 * Each read calls findViewById again, so nothing is cached; the result is cast to the property's
 * type, and a view of another class under this id throws ClassCastException on access.
 */
val Activity.home_native: RadioGroup get() = findViewById(R.id.home_native)
val Activity.home_now: RadioButton get() = findViewById(R.id.home_now)
val Activity.home_quote: RadioButton get() = findViewById(R.id.home_quote)
val Activity.home_state: RadioButton get() = findViewById(R.id.home_state)
val Activity.home_showing: RadioButton get() = findViewById(R.id.home_showing)
val Activity.home_listed: RadioButton get() = findViewById(R.id.home_listed)
