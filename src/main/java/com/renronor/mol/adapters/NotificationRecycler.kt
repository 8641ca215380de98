/*
 * Lists notifications in item_notification rows showing the title, the summary, the description
 * rendered from HTML, and a marker whose background shows whether the notification was viewed. A
 * null list gives zero rows. The holder looks up its views once, and bind sends taps back with the
 * bound ApiItem.
 */
package com.renronor.mol.adapters

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.ApiItem

class NotificationRecycler(private val context: Context, private val allItems: List<ApiItem>?, val clickListener: (ApiItem) -> Unit) :
    RecyclerView.Adapter<NotificationRecycler.MyViewHolder>() {
    override fun getItemCount(): Int {
        return if (allItems == null) 0 else allItems.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = allItems?.get(position) ?: ApiItem()
        holder.tvTitle.text = item.title
        // The date field is filled from summary, not from a separate date property.
        holder.tvNotificationDate.text = item.summary
        // From API 24 (N), the two-argument fromHtml is used, and compact mode separates block
        // elements with single newlines. Older devices use the one-argument form.
        val des = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(item.description, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(item.description)
        }
        holder.tvDescription.text = des

      // Check viewed and change background
        if (allItems!![position].isViewed == 1) {
            holder.viewedItem.setBackgroundResource(R.drawable.gray_circular_layout)
        }else holder.viewedItem.setBackgroundResource(R.drawable.red_circular_layout)

        // The listener is rebound on each bind, so a tap always reports the item currently in the
        // row.
        holder.bind(item, clickListener)
        Actions.overrideFonts(context, holder.rel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return MyViewHolder(view)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val viewedItem: View = itemView.findViewById(R.id.ViewedNotification)
        val tvNotificationDate: TextView = itemView.findViewById(R.id.tvNotificationDate)
        val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        fun bind(infoItem: ApiItem, clickListener: (ApiItem) -> Unit) {
            itemView.setOnClickListener { clickListener(infoItem)}
        }
    }
}
