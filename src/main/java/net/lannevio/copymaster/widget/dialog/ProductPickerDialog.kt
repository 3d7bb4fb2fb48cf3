/*
 * Lists products in a dialog by their shown names and hands the tapped product to a listener set
 * beforehand. The adapter rows are built by mapping the same list in order, so a row position is
 * also that product's index for the click handler.
 */
package net.lannevio.copymaster.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import net.lannevio.copymaster.sqlite.Product
import net.lannevio.marketmaster.appdemo2.R

/**
 * 选择商品: the products the user can trade, by their shown name; a tap reports the product and
 * closes the dialog.
 */
class ProductPickerDialog(context: Context, private val products: List<Product>?) : IDialog(context) {

    interface OnProductSelectedListener {
        fun onProductSelected(selected: Product)
    }

    private var listener: OnProductSelectedListener? = null

    fun setOnProductSelectedListener(listener: OnProductSelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_picker)
        // A null product list shows as an empty list instead of failing.
        val items = products ?: emptyList()
        val list = findViewById<ListView>(R.id.product_picker_list)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.showName() })
        list.setOnItemClickListener { _, _, position, _ ->
            listener?.onProductSelected(items[position])
            dismiss()
        }
        setWidthRatio(0.9f)
    }
}
