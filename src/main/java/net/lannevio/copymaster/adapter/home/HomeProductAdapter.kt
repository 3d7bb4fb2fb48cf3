/*
 * Shows a page of product cards whose price and change colours follow the sign of the change.
 * setProducts swaps the whole page, and setProduct updates a single card per price tick.
 */
package net.lannevio.copymaster.adapter.home

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.HomeProduct
import net.lannevio.copymaster.bean.TextColor
import net.lannevio.copymaster.helpers.TextColorHelper
import net.lannevio.marketmaster.appdemo2.R

/** One page of the home page's product cards: name, bid and change in percent, updated tick by tick. */
class HomeProductAdapter(context: Context) : BaseQuickAdapter<HomeProduct, BaseViewHolder>(R.layout.item_home_product) {

    init {
        mContext = context
    }

    fun setProducts(products: List<HomeProduct>) {
        // Copied into a mutable list so that setProduct can replace entries in place.
        setNewData(products.toMutableList())
    }

    /** Replaces the card of the same product code, if this page holds it. */
    fun setProduct(product: HomeProduct) {
        // Takes the first card with the same code; a code not on this page is ignored and nothing
        // redraws.
        val index = data.indexOfFirst { it.code == product.code }
        if (index >= 0) {
            data[index] = product
            notifyItemChanged(index)
        }
    }

    override fun convert(helper: BaseViewHolder, item: HomeProduct) {
        helper.setText(R.id.item_home_product_name, item.name)
        helper.setText(R.id.item_home_product_price, item.bidStr)
        // A change of 1.234 shows "+1.23%", and -0.5 shows "-0.50%".
        helper.setText(R.id.item_home_product_change, String.format("%+.2f%%", item.change))
        // The colour comes from the unrounded change, so 0.001 is coloured as a rise even though
        // it shows "+0.00%"; only exactly zero gets black.
        val color = when {
            item.change > 0 -> TextColor.RISE
            item.change < 0 -> TextColor.FALL
            else -> TextColor.BLACK
        }
        TextColorHelper.setTextColors(mContext, color,
            helper.getView<TextView>(R.id.item_home_product_price), helper.getView<TextView>(R.id.item_home_product_change))
    }
}
