/*
 * Shows magazine items as grid cells inflated from item_media, each with the item's first image
 * and its title. getItemCount and onBindViewHolder both treat a null list as empty, and
 * MyViewHolder looks up the cell's views once per inflated layout. bind hands the bound item back
 * to the caller's callback on a tap. Holders are recycled, so every bind resets the image, the
 * title's visibility and the listener instead of keeping what the previous item left.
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
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.loadImage
import com.renronor.mol.classes.showView
import com.renronor.mol.models.MagazineItem
import com.squareup.picasso.Picasso

/**
 * The adapter keeps a reference to allItems and never changes it, so the caller must call a notify
 * method for list changes to appear.
 */
class MagazinesGridRecyclerAdapter(private val context: Context, private val allItems: List<MagazineItem>?, val clickListener: (MagazineItem) -> Unit) :
    RecyclerView.Adapter<MagazinesGridRecyclerAdapter.MyViewHolder>() {
    override fun getItemCount(): Int {
        return if (allItems == null) 0 else allItems.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = if (allItems == null) MagazineItem() else allItems[position]
        holder.tvTitle.text = item.title
        // An empty image list throws here; the error is logged and the row shows no picture,
        // not a recycled row's.
        try{loadImage(holder.ivImage, item.allImages[0])}catch(e: Exception){e.printStackTrace()
            Picasso.get().cancelRequest(holder.ivImage); holder.ivImage.setImageDrawable(null)}
        // The title view is shown or hidden on every bind, because a recycled cell may still be
        // hidden from an earlier item with an empty title.
        if (item.title.isEmpty()) hideView(holder.tvTitle)
        else showView(holder.tvTitle)
        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        return MyViewHolder(view)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        val ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        fun bind(infoItem: MagazineItem, clickListener: (MagazineItem) -> Unit) {
            // The listener is replaced on each bind, so the closure always captures the item this
            // cell currently shows.
            itemView.setOnClickListener { clickListener(infoItem)}
        }
    }
}
