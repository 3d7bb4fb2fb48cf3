/*
 * Shows contract specification rows, each a title and a value, from the adapter's own list, which
 * setData replaces as a whole.
 */
package net.lannevio.copymaster.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.lannevio.copymaster.bean.Pact
import net.lannevio.marketmaster.appdemo2.R

/** The rows of the contract specification: a title and its value each. */
class PactAdapter(private val context: Context) : RecyclerView.Adapter<PactAdapter.Holder>() {
    /**
     * Owned by the adapter: setData copies the entries in, so later changes to the caller's list
     * do not reach the rows.
     */
    private val data = ArrayList<Pact>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_pact_title)
        val content: TextView = view.findViewById(R.id.item_pact_content)
    }

    /** Replaces the rows. */
    fun setData(list: List<Pact>) {
        data.clear()
        data.addAll(list)
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_pact, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = data[position].title
        holder.content.text = data[position].content
    }

    /**
     * Zero until setData is called, and zero again after an empty list.
     */
    override fun getItemCount(): Int = data.size
}
