/*
 * Offers a top-level menu of two sections and opens the chosen one as an InnerSectionsFragment in
 * R.id.container. onCreate builds the two entries and the adapter, then at once opens the ministry
 * section, so that screen appears first and a back press returns to this menu. onViewCreated
 * attaches the adapter. canClick, reset in onResume, limits each visit to one navigation.
 */
package com.renronor.mol.fragments.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.SectionsRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.HomepageItem

class MoreSectionsFragment : Fragment() {

    /**
     * Holds the two entries added in onCreate; the retained instance keeps them from being added
     * again on rotation.
     */
    private var sectionItems: MutableList<HomepageItem> = mutableListOf()
    lateinit var adapter: SectionsRecyclerAdapter
    private var canClick: Boolean = true

    /**
     * Passes only "sectionId", so the inner fragment reads "pageId" as 0.
     */
    private fun goToInnerSections(sectionId: Int) {
        val dest: Fragment = InnerSectionsFragment()
        val args = Bundle()
        args.putInt("sectionId", sectionId)
        dest.arguments = args
        fragmentManager!!.beginTransaction().setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        ).replace(R.id.container, dest, resources.getString(R.string.inner_section_title))
            .addToBackStack(null).commit()
    }

    private fun initialize() {
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(activity!!)
    }

    /**
     * The tapped item's id is used directly as the sectionId of the inner screen; further taps are
     * ignored until onResume.
     */
    private fun onItemClicked(homepageItem: HomepageItem) {
        if (canClick) {
            canClick = false
            goToInnerSections(homepageItem.id)
        }
    }

    /**
     * onCreate does not rerun when the fragment returns from the back stack or, thanks to
     * retainInstance, on rotation. So the automatic jump to the ministry section below happens
     * once per instance instead of trapping the user in a loop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        sectionItems.add(HomepageItem(MyApplication.ABOUT_MINISTRY, resources.getString(R.string.about_ministry), R.drawable.info))
        sectionItems.add(HomepageItem(MyApplication.LEGAL_TEXTS, resources.getString(R.string.legal_texts), R.drawable.magazine))

        adapter = SectionsRecyclerAdapter(activity!!.applicationContext, sectionItems) { onItemClicked(it) }

        // Opens the ministry section straight away
        goToInnerSections(MyApplication.ABOUT_MINISTRY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sections, null)
    }

    override fun onResume() {
        // Re-arms the guard on return, e.g. after back from the inner section.
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches the adapter built in onCreate before fonts are applied to rootLayout.
        initialize()
        Actions.overrideFonts(
            activity!!,
            requireView().findViewById<LinearLayout>(R.id.rootLayout)
        )
    }
}
