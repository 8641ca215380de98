/*
 * Shows HomepageItem sections as item_section tiles, each with a name, a drawable and a width tied
 * to the screen, and passes the tapped item to the caller's clickListener. onCreateViewHolder
 * inflates a tile, onBindViewHolder fills, resizes and rebinds it, and getItemCount treats a null
 * list as empty.
 */
package com.renronor.mol.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.HomepageItem

class SectionsRecyclerAdapter(
    private val context: Context,
    private val allItems: List<HomepageItem>?,
    val clickListener: (HomepageItem) -> Unit
) : RecyclerView.Adapter<SectionsRecyclerAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val tvItem: TextView = itemView.findViewById(R.id.tvItem)
        val ivItem: ImageView = itemView.findViewById(R.id.ivItem)

        fun bind(
            infoItem: HomepageItem,
            clickListener: (HomepageItem) -> Unit
        ) {
            itemView.setOnClickListener { clickListener(infoItem) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_section, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = if (allItems != null) {
            allItems[position]
        } else HomepageItem()


        holder.tvItem.text = item.name
        // item.image is used as a drawable resource id.
        holder.ivItem.setImageResource(item.image)

        // each section tile is two thirds of the screen width
        val params =
            LinearLayout.LayoutParams((MyApplication.screenWidth / 1.5).toInt(),  LinearLayout.LayoutParams.WRAP_CONTENT)
        // With screenWidth 1080 the tile is 720 wide; toInt truncates, so 1000 gives 666. New
        // LayoutParams are assigned on every bind, replacing those of a recycled tile.
        holder.rel.layoutParams = params


        // Rebinding replaces the listener left on a recycled tile, so a tap reports the item it
        // now shows.
        holder.bind(item, clickListener)

        Actions.overrideFonts(context, holder.rel)
    }

    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }
}
