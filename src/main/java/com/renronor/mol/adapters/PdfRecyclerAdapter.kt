/*
 * Lists ApiItem titles in item_pdf rows and passes a tapped row's item to the clickListener given
 * by the caller. onCreateViewHolder inflates a row, onBindViewHolder sets its title, rebinds the
 * tap handler and applies fonts, and getItemCount returns zero for a null list.
 */
package com.renronor.mol.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.ApiItem

class PdfRecyclerAdapter(
    private val context: Context,
    private val allItems: List<ApiItem>?,
    val clickListener: (ApiItem) -> Unit
) : RecyclerView.Adapter<PdfRecyclerAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            infoItem: ApiItem,
            clickListener: (ApiItem) -> Unit
        ) {
            // Setting the listener replaces the one left on a recycled row, so a tap reports the
            // item bound most recently.
            itemView.setOnClickListener { clickListener(infoItem) }
        }

        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pdf, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Not reached for a null list, because getItemCount then reports no positions.
        val item = if (allItems != null) {
            allItems[position]
        } else ApiItem()

        holder.tvTitle.text = item.title

        holder.bind(item, clickListener)

        Actions.overrideFonts(context, holder.rel)
    }

    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }
}
