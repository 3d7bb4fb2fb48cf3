// The views of layout fragment_my, as the removed kotlinx.android.synthetic plugin gave them.
package kotlinx.android.synthetic.main.fragment_my

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import net.lannevio.marketmaster.appdemo2.R

/**
 * Reading any of these from a callback that can outlive the fragment's view, such as a network
 * reply, throws IllegalStateException from requireView(); check getView() for null first.
 */
val Fragment.cl_user: LinearLayout get() = requireView().findViewById(R.id.cl_user)
/**
 * Property names follow the layout ids, not the view classes: ll_my_collect is read as a TextView
 * whatever its prefix suggests, and the cast uses the declared type.
 */
val Fragment.ll_my_collect: TextView get() = requireView().findViewById(R.id.ll_my_collect)
val Fragment.me_account: TextView get() = requireView().findViewById(R.id.me_account)
val Fragment.me_account_id_type: TextView get() = requireView().findViewById(R.id.me_account_id_type)
val Fragment.me_account_layout: LinearLayout get() = requireView().findViewById(R.id.me_account_layout)
val Fragment.me_account_tips: TextView get() = requireView().findViewById(R.id.me_account_tips)
val Fragment.me_call_service: TextView get() = requireView().findViewById(R.id.me_call_service)
/**
 * Each getter searches the whole fragment view tree again, so repeated reads in one method cost a
 * lookup each.
 */
val Fragment.me_client_layout: LinearLayout get() = requireView().findViewById(R.id.me_client_layout)
val Fragment.me_deposit: TextView get() = requireView().findViewById(R.id.me_deposit)
val Fragment.me_details: TextView get() = requireView().findViewById(R.id.me_details)
val Fragment.me_draw: TextView get() = requireView().findViewById(R.id.me_draw)
val Fragment.me_follow: TextView get() = requireView().findViewById(R.id.me_follow)
val Fragment.me_follow_order: TextView get() = requireView().findViewById(R.id.me_follow_order)
val Fragment.me_ghost_layout: LinearLayout get() = requireView().findViewById(R.id.me_ghost_layout)
/**
 * me_ghost_login and me_ghost_login1 are separate ids, each looked up on its own.
 */
val Fragment.me_ghost_login: TextView get() = requireView().findViewById(R.id.me_ghost_login)
val Fragment.me_ghost_login1: TextView get() = requireView().findViewById(R.id.me_ghost_login1)
val Fragment.me_ghost_register: TextView get() = requireView().findViewById(R.id.me_ghost_register)
val Fragment.me_head_portrait: ImageView get() = requireView().findViewById(R.id.me_head_portrait)
val Fragment.me_lump_normal: LinearLayout get() = requireView().findViewById(R.id.me_lump_normal)
val Fragment.me_lump_trader: LinearLayout get() = requireView().findViewById(R.id.me_lump_trader)
val Fragment.me_money: LinearLayout get() = requireView().findViewById(R.id.me_money)
/**
 * Declared as CheckBox, so callers get isChecked and setOnCheckedChangeListener without a cast.
 */
val Fragment.me_money_visible: CheckBox get() = requireView().findViewById(R.id.me_money_visible)
val Fragment.me_msg: TextView get() = requireView().findViewById(R.id.me_msg)
val Fragment.me_my_property: LinearLayout get() = requireView().findViewById(R.id.me_my_property)
val Fragment.me_notice: TextView get() = requireView().findViewById(R.id.me_notice)
val Fragment.me_number: TextView get() = requireView().findViewById(R.id.me_number)
val Fragment.me_player: TextView get() = requireView().findViewById(R.id.me_player)
val Fragment.me_service: TextView get() = requireView().findViewById(R.id.me_service)
val Fragment.me_settings: TextView get() = requireView().findViewById(R.id.me_settings)
val Fragment.me_strategy: TextView get() = requireView().findViewById(R.id.me_strategy)
val Fragment.me_subscript: TextView get() = requireView().findViewById(R.id.me_subscript)
val Fragment.me_tips1: TextView get() = requireView().findViewById(R.id.me_tips1)
val Fragment.me_total: TextView get() = requireView().findViewById(R.id.me_total)
/**
 * The properties are listed alphabetically by id, so their order says nothing about where the
 * views sit in the layout.
 */
val Fragment.me_wallet: TextView get() = requireView().findViewById(R.id.me_wallet)
