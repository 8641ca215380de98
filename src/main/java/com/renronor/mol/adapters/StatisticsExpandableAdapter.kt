package com.renronor.mol.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.hideView
import com.renronor.mol.models.ApiItem

/**
 * A group row per year, and under it a row per figure of that year: its title and its value.
 */
class StatisticsExpandableAdapter(
    private val context: Context,
    private val years: List<String>,
    private val itemsByYear: HashMap<String, MutableList<ApiItem>>
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = years.size

    override fun getChildrenCount(groupPosition: Int): Int = itemsByYear[years[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = years[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): ApiItem =
        itemsByYear[years[groupPosition]]!![childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_pdf, parent, false)
        view.findViewById<TextView>(R.id.tvTitle).text = years[groupPosition]
        Actions.overrideFonts(context, view)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_list, parent, false)
        val item = getChild(groupPosition, childPosition)
        view.findViewById<TextView>(R.id.tvTitle).text = item.title
        view.findViewById<TextView>(R.id.tvSummary).text = item.summary
        view.findViewById<View>(R.id.flImage).hideView()
        view.findViewById<View>(R.id.tvDate).hideView()
        Actions.overrideFonts(context, view)
        return view
    }
}
