/*
 * Shows a nullable list of OfficeItem values as item_office rows, each with the office title,
 * number and mobile number. RecyclerView asks getItemCount for the row count, inflates rows
 * through onCreateViewHolder, then fills them in onBindViewHolder using the views MyViewHolder
 * cached. Rows have no click handling.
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
import com.renronor.mol.models.OfficeItem

class OfficesRecyclerAdapter(
    private val context: Context,
    private val allItems: List<OfficeItem>?
) : RecyclerView.Adapter<OfficesRecyclerAdapter.MyViewHolder>() {

    /**
     * Finds each child view once per inflated row, so rebinding a recycled row reuses these
     * references instead of searching the layout again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val tvOfficeNumber: TextView = itemView.findViewById(R.id.tvOfficeNumber)
        val tvOfficeName: TextView = itemView.findViewById(R.id.tvOfficeName)
        val tvMobileNumber: TextView = itemView.findViewById(R.id.tvMobileNumber)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_office, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list reports zero rows, so this fallback OfficeItem is only a guard and is not
        // normally displayed.
        val item = if (allItems != null) {
            allItems[position]
        } else OfficeItem()


        holder.tvOfficeName.text = item.title
        holder.tvOfficeNumber.text = item.number
        holder.tvMobileNumber.text = item.mobileNumber

        Actions.overrideFonts(context, holder.rel)
    }

    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }
}
