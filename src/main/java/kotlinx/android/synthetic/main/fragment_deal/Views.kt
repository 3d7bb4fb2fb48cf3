// The views of layout fragment_deal, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.fragment_deal

import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.lannevio.marketmaster.appdemo2.R

/**
 * requireView() throws IllegalStateException outside the fragment's view lifetime, so callbacks
 * that may fire after onDestroyView must check the view first.
 */
val Fragment.deal_group: RadioGroup get() = requireView().findViewById(R.id.deal_group)
val Fragment.deal_state: RadioButton get() = requireView().findViewById(R.id.deal_state)
val Fragment.deal_my: RadioButton get() = requireView().findViewById(R.id.deal_my)
/**
 * A Button extends TextView, so a button under this id also satisfies the cast.
 */
val Fragment.deal_service: TextView get() = requireView().findViewById(R.id.deal_service)
val Fragment.deal_buy: TextView get() = requireView().findViewById(R.id.deal_buy)
