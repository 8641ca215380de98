/*
 * Binds a possibly null list of ApiItem records to category cards: onCreateViewHolder inflates
 * item_section, and onBindViewHolder fills the title and image, sizes the card and attaches the
 * click callback through MyViewHolder.bind. A null list reports zero rows.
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
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.loadImage
import com.renronor.mol.classes.showView
import com.renronor.mol.models.ApiItem

class CategoriesRecyclerAdapter(private val context: Context, private val allItems: List<ApiItem>?, val clickListener: (ApiItem) -> Unit) : RecyclerView.Adapter<CategoriesRecyclerAdapter.MyViewHolder>() {

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val rel: LinearLayout = v.findViewById(R.id.llItem)
        val tvItem: TextView = v.findViewById(R.id.tvItem)
        val ivItem: ImageView = v.findViewById(R.id.ivItem)

        fun bind(infoItem: ApiItem, clickListener: (ApiItem) -> Unit) {
            // The listener is replaced on every bind, so a recycled holder reports the item it now
            // shows, not an earlier one.
            itemView.setOnClickListener { clickListener(infoItem) }
        }
    }

    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item = allItems?.get(position) ?: ApiItem()


        holder.tvItem.text = item.title

        // An empty imageUrl hides the image view instead of loading one; the show call is needed
        // because a recycled holder may have been hidden for an earlier item.
        if (item.imageUrl.isNotEmpty()) {
            holder.ivItem.showView()
            loadImage(holder.ivItem, item.imageUrl)
        } else {
            holder.ivItem.hideView()
        }

        // Each card is two thirds of the screen width. With a screenWidth of 1080, the width is
        // 1080 / 1.5 = 720 pixels, truncated by toInt.
        val params = LinearLayout.LayoutParams((MyApplication.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        holder.rel.layoutParams = params

        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }

}
