// The views of layout fragment_bourse_simple, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.fragment_bourse_simple

import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.lannevio.marketmaster.appdemo2.R

/**
 * requireView() throws IllegalStateException when the fragment has no view, so these may only be
 * read between onCreateView and onDestroyView.
 */
val Fragment.beb_type_group: RadioGroup get() = requireView().findViewById(R.id.beb_type_group)
val Fragment.bourse_simple_group: RadioGroup get() = requireView().findViewById(R.id.bourse_simple_group)
/**
 * Each getter is a fresh search of the view tree, so code that reads one view many times, such as
 * inside a loop or text watcher, can keep it in a local instead.
 */
val Fragment.bourse_simple_size: EditText get() = requireView().findViewById(R.id.bourse_simple_size)
val Fragment.bourse_simple_add: ImageButton get() = requireView().findViewById(R.id.bourse_simple_add)
val Fragment.bourse_simple_cut: ImageButton get() = requireView().findViewById(R.id.bourse_simple_cut)
val Fragment.bourse_simple_clear: TextView get() = requireView().findViewById(R.id.bourse_simple_clear)
val Fragment.bourse_simple_tips: TextView get() = requireView().findViewById(R.id.bourse_simple_tips)
val Fragment.bourse_simple_hold_volume: TextView get() = requireView().findViewById(R.id.bourse_simple_hold_volume)
val Fragment.bourse_simple_submit: TextView get() = requireView().findViewById(R.id.bourse_simple_submit)
/**
 * The cast follows the declared type, so a layout element of any other class under this id fails
 * on first access.
 */
val Fragment.bs_buy_layout: RadioButton get() = requireView().findViewById(R.id.bs_buy_layout)
val Fragment.bs_sell_layout: RadioButton get() = requireView().findViewById(R.id.bs_sell_layout)
