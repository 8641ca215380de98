/*
 * Shows ApiItem rows with a title, a summary and an optional image, and filters them by title
 * through the Filterable interface. allItems stays the full source, while filteredItems holds what
 * is displayed; getItemCount and onBindViewHolder read only filteredItems. A call to
 * getFilter().filter(text) runs ItemFilters.performFiltering on a worker thread, then
 * publishResults swaps filteredItems and redraws the whole list.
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
import com.renronor.mol.classes.loadImage
import com.renronor.mol.classes.showView
import com.renronor.mol.models.ApiItem

class ListRecyclerAdapter(private val context: Context, private val allItems: List<ApiItem>?, val clickListener: (ApiItem) -> Unit) : RecyclerView.Adapter<ListRecyclerAdapter.MyViewHolder>(), Filterable {

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val rel: LinearLayout = v.findViewById(R.id.llItem)
        val flImage: FrameLayout = v.findViewById(R.id.flImage)
        val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvSummary: TextView = v.findViewById(R.id.tvSummary)
        val tvDate: TextView = v.findViewById(R.id.tvDate)
        val ivImage: ImageView = v.findViewById(R.id.ivImage)

        fun bind(infoItem: ApiItem, clickListener: (ApiItem) -> Unit) {
            itemView.setOnClickListener { clickListener(infoItem) }
        }
    }

    private val itemFilters = ItemFilters()
    /**
     * The !! makes a non-null allItems a constructor precondition: a null list throws here, even
     * though the parameter type allows null.
     */
    private var filteredItems: List<ApiItem>? = allItems!!

    override fun getItemCount(): Int {
        return filteredItems?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_list, viewGroup, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = filteredItems?.get(position) ?: ApiItem()

        holder.tvTitle.text = item.title

        holder.tvSummary.text = Actions.htmlString(Actions.htmlString(item.summary).toString())

        // The date view is hidden for every row, and tvDate is never filled.
        holder.tvDate.hideView()

        val params: LinearLayout.LayoutParams
        // Rows with an image get the fixed list_item_height height. Rows without one wrap their
        // text, so the hidden image frame takes no space.
        if (item.imageUrl.isNotEmpty()) {

                holder.flImage.showView()
                    // A failure while starting the image load is only printed, so the row still
                    // shows the image frame.
                    try {
                        loadImage(holder.ivImage, item.imageUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        context.resources.getDimension(R.dimen.list_item_height).toInt())


        } else {
            holder.flImage.hideView()

            params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        holder.rel.layoutParams = params

        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }

    override fun getFilter(): Filter {
        return itemFilters
    }

    private inner class ItemFilters : Filter() {

        override fun performFiltering(constraint: CharSequence): FilterResults {

            // An empty constraint gives an empty query, which every title contains, so clearing
            // the search restores the full list. For example, the query "ne" keeps a title "News".
            val query = constraint.toString().toLowerCase()
            val results = FilterResults()
            // Keep the items whose title contains the constraint, ignoring case
            val finalList = allItems!!.filterTo(ArrayList(allItems.size), { it.title.toLowerCase().contains(query) })

            results.values = finalList
            results.count = finalList.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {

            // This runs on the main thread after filtering. The cast relies on performFiltering
            // always storing a List<ApiItem> in values.
            filteredItems = results.values as List<ApiItem>
            notifyDataSetChanged()
        }
    }
}
