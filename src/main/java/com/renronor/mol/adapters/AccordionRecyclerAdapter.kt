package com.renronor.mol.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.models.ApiItem
import androidx.recyclerview.widget.RecyclerView

/**
 * FAQ rows: each shows its question; a tap opens its answer under it, the next tap closes it.
 */
class AccordionRecyclerAdapter(private val context: Context, private val allItems: List<ApiItem>) :
    RecyclerView.Adapter<ListRecyclerAdapter.MyViewHolder>() {

    override fun getItemCount(): Int = allItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListRecyclerAdapter.MyViewHolder =
        ListRecyclerAdapter.MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false))

    override fun onBindViewHolder(holder: ListRecyclerAdapter.MyViewHolder, position: Int) {
        val item = allItems[position]
        holder.tvTitle.text = item.title
        holder.tvSummary.text = Actions.htmlString(item.description)
        if (item.isExpanded) holder.tvSummary.showView() else holder.tvSummary.hideView()
        holder.flImage.hideView()
        holder.tvDate.hideView()
        holder.bind(item) {
            it.isExpanded = !it.isExpanded
            notifyItemChanged(holder.adapterPosition)
        }
        Actions.overrideFonts(context, holder.rel)
    }
}
