/*
 * Shows a two-entry menu of magazine sections in a RecyclerView and swaps in the matching screen
 * when an entry is tapped. onCreate builds the fixed item list and the adapter once, and wires
 * each click to onItemClicked. onViewCreated then attaches that adapter to the inflated list and
 * applies fonts. The canClick flag is cleared on the first handled tap and reset in onResume, so a
 * second quick tap cannot queue another transaction before the user comes back.
 */
package com.renronor.mol.fragments.magazine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.SectionsRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.HomepageItem

class MagazinesSectionFragment : Fragment() {

    //main RecyclerView adapter
    lateinit var adapter : SectionsRecyclerAdapter
    //List containing homepage items to be displayed
    private val sectionItems: MutableList<HomepageItem> = mutableListOf()
    /**
     * Stays false from the first handled tap until onResume runs again, so rapid taps commit only
     * one replace.
     */
    private var canClick = true

    /**
     * Initialize UI
     *
     */
    private fun initialize() {
        //set the header
        val tvHeader = requireView().findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = resources.getString(R.string.leb_magazine)

        //initialize RecyclerView
        val rvList = requireView().findViewById<RecyclerView>(R.id.rvList)
        // The adapter was built in onCreate, so this must run after onCreate. Because the instance
        // is retained, the same adapter and list are reattached whenever the view is recreated.
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(activity!!)
    }

    /**
     * Fires when an item is clicked
     *
     */
    private fun onItemClicked(homepageItem: HomepageItem) {
        if (canClick) {
            canClick = false
            // The latest-issue item (id 23) opens the list, its id passed on as sectionId; the
            // categories item (id 24) opens the categories.
            val fragment: Fragment
            // Holds a string resource id, and its resolved text becomes the tag of the new
            // fragment in the replace below.
            val tag: Int
            if (homepageItem.id == MyApplication.LATEST_ISSUE) {
                fragment = MagazinesListFragment()
                val bundle = Bundle()
                bundle.putInt("sectionId", homepageItem.id)
                bundle.putBoolean("fromLatest", true)
                fragment.arguments = bundle
                tag = R.string.magazines_list_title
            } else if (homepageItem.id == MyApplication.MAGAZINES_CATEGORIES) {
                fragment = MagazineCategoriesFragment()
                tag = R.string.magazines_categories
            } else return
            // Replaces the container content and adds the change to the back stack, so Back
            // returns to this menu and onResume re-enables clicks.
            fragmentManager!!.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
                )
                .replace(
                    R.id.container,
                    fragment,
                    resources.getString(tag)
                )
                .addToBackStack(null)
                .commit()
        }
    }

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance does not run onCreate again on a configuration change, so the two
        // items are added once rather than duplicated on every rotation.
        retainInstance = true

        //add items to the list
        val latestIssueTitle = resources.getString(R.string.latest_issue)
        // The order of the adds sets the display order: the latest issue comes first, then
        // categories.
        val itemLatest = HomepageItem(MyApplication.LATEST_ISSUE, latestIssueTitle, R.drawable.magazine)
        sectionItems.add(itemLatest)
        val categoriesTitle = resources.getString(R.string.magazines_categories)
        val itemCategory = HomepageItem(MyApplication.MAGAZINES_CATEGORIES, categoriesTitle, R.drawable.magazine)
        sectionItems.add(itemCategory)

        //initialize main adapter
        adapter = SectionsRecyclerAdapter(activity!!, sectionItems) { homepageItem -> onItemClicked(homepageItem)}
    }

    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, so it is not attached here, and the fragment
        // manager adds it to the container.
        return inflater.inflate(R.layout.fragment_sections, null)
    }

    override fun onResume() {
        canClick = true
        super.onResume()
    }

    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //initialize UI
        initialize()
        Actions.overrideFonts(activity!!,requireView().findViewById<LinearLayout>(R.id.rootLayout))
    }
}
