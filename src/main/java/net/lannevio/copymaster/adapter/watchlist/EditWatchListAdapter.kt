/*
 * Binds rows of the editable watchlist. Each row shows a check icon from the item's isChecked
 * flag, the product name in the current language, and up/down arrows whose visibility comes from
 * the row's position. Taps on the check, arrow and drag views are registered as child clicks, so
 * the listener set on the adapter decides what each tap does.
 */
package net.lannevio.copymaster.adapter.watchlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.marketmaster.appdemo2.R

/**
 * 编辑自选列表Adapter
 */
class EditWatchListAdapter : BaseQuickAdapter<WatchlistItem, BaseViewHolder>(R.layout.item_edit_watchlist, ArrayList()) {
    override fun convert(helper: BaseViewHolder?, item: WatchlistItem) {
        // Row 0 hides the up arrow and the last row hides the down arrow. Every branch sets both
        // arrows.
        if (helper?.adapterPosition == 0) {
            helper.getView<ImageView>(R.id.iv_up).visibility = View.INVISIBLE
            // When the list holds one row, it is both first and last, so both arrows are hidden.
            helper.getView<ImageView>(R.id.iv_down).visibility =
                if (helper.adapterPosition == itemCount - 1) View.INVISIBLE else View.VISIBLE
        } else if (helper?.adapterPosition == itemCount - 1) {
            helper.getView<ImageView>(R.id.iv_up).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.iv_down).visibility = View.INVISIBLE
        } else {
            helper?.getView<ImageView>(R.id.iv_up)?.visibility = View.VISIBLE
            helper?.getView<ImageView>(R.id.iv_down)?.visibility = View.VISIBLE
        }

        helper?.apply {
            if (item.isChecked)
                getView<ImageView>(R.id.iv_check).setImageResource(R.drawable.icon_checked)
            else
                getView<ImageView>(R.id.iv_check).setImageResource(R.drawable.icon_check)
            // The product is found by the item's code. If none matches, the name view is not
            // written.
            var product = ProductRepository.findProduct(item.code)
            product?.let {
                // "en" and "tc" use their own name fields, and "sc" and any other code fall back
                // to name.
                getView<TextView>(R.id.tv_contract_name).text = when (LocaleUtils.getLanguageCode()) {
                    "en" -> {
                        it.nameEn
                    }
                    "tc" -> {
                        it.nameTc
                    }
                    "sc" -> {
                        it.name
                    }
                    else -> {
                        it.name
                    }
                }
            }

        }
        // These registrations send taps on the four views to the adapter's item-child click
        // listener, with the row position.
        helper!!.addOnClickListener(R.id.iv_check)
        helper.addOnClickListener(R.id.iv_up)
        helper.addOnClickListener(R.id.iv_down)
        helper.addOnClickListener(R.id.iv_drag)
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }
}
