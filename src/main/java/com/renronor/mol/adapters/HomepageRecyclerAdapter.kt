/*
 * Shows a possibly null list of HomepageItem entries as rows inflated from item_homepage, each
 * with a name, a drawable image and a click callback wired through MyViewHolder.bind; a null list
 * yields zero rows.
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

import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.HomepageItem

class HomepageRecyclerAdapter(private val context: Context, private val allItems: List<HomepageItem>?, val clickListener: (HomepageItem) -> Unit) : RecyclerView.Adapter<HomepageRecyclerAdapter.MyViewHolder>() {

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val rel: LinearLayout = v.findViewById(R.id.llItem)
        val tvItem: TextView = v.findViewById(R.id.tvItem)
        val ivItem: ImageView = v.findViewById(R.id.ivItem)

        fun bind(infoItem: HomepageItem, clickListener: (HomepageItem) -> Unit) {
            // Setting the listener on each bind keeps a recycled row tied to the item it currently
            // displays.
            itemView.setOnClickListener { clickListener(infoItem) }
        }
    }

    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_homepage, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = allItems?.get(position) ?: HomepageItem()

        holder.tvItem.text = item.name
        // The image comes from a local drawable resource id held in item.image, not from a URL
        // that is loaded at run time.
        holder.ivItem.setImageResource(item.image)

        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }
}
