/*
 * Shows magazine items as text-only rows from item_list and lets a case-insensitive title search
 * narrow the list. allItems keeps the full data, and filteredItems holds what is on screen.
 * getItemCount and onBindViewHolder read only filteredItems. getFilter returns one shared
 * ItemFilters: performFiltering builds a new sublist from allItems, and publishResults swaps that
 * sublist into filteredItems and redraws every row. The date and image parts of the row layout are
 * hidden on every bind.
 */
package com.renronor.mol.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.hideView
import com.renronor.mol.models.MagazineItem

class MagazinesRecyclerAdapter(private val context: Context, private val allItems: List<MagazineItem>?, val clickListener: (MagazineItem) -> Unit) :
    RecyclerView.Adapter<MagazinesRecyclerAdapter.MyViewHolder>(), Filterable {

    private val itemFilters = ItemFilters()
    /**
     * Starts as the full list, so every item is shown until a search runs.
     */
    private var filteredItems: List<MagazineItem>? = allItems!!

    override fun getFilter(): Filter {
        return itemFilters
    }

    override fun getItemCount(): Int {
        return filteredItems?.size ?: 0
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = filteredItems?.get(position) ?: MagazineItem()
        holder.tvTitle.text = item.title
        // The summary goes through Actions.htmlString twice, and the first result is flattened
        // with toString() before the second pass.
        holder.tvSummary.text = Actions.htmlString(Actions.htmlString(item.summary).toString())
        // Both views are hidden on every bind, so no recycled row shows them.
        hideView(holder.tvDate)
        hideView(holder.flImage)
        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return MyViewHolder(view)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val flImage: FrameLayout = itemView.findViewById(R.id.flImage)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvSummary: TextView = itemView.findViewById(R.id.tvSummary)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        fun bind(infoItem: MagazineItem, clickListener: (MagazineItem) -> Unit) {
            itemView.setOnClickListener { clickListener(infoItem)}
        }
    }

    private inner class ItemFilters : Filter(){
        /**
         * The Filter framework runs this off the main thread, so it only reads allItems and
         * returns a new list without touching filteredItems. For example, the query "Art" becomes
         * "art" and matches "Modern ART" and "Heart" but not "Music". An empty query matches every
         * title.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterPattern = constraint.toString().toLowerCase()
            val results = FilterResults()
            val filteredList = allItems!!.filter { it.title.toLowerCase().contains(filterPattern) }
            results.values = filteredList
            results.count = filteredList.size
            return results
        }

        /**
         * This runs on the main thread, so filteredItems is replaced on the same thread that
         * getItemCount and onBindViewHolder read it from. The full redraw is needed because any
         * number of rows may have appeared or vanished.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredItems = results.values as List<MagazineItem>
            notifyDataSetChanged()
        }

    }
}
