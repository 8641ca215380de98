/*
 * Shows the second-level menu of one section, chosen by the "sectionId" argument, and routes taps
 * on its entries to other screens. onCreate builds a fixed item list for that section and wraps it
 * in a SectionsRecyclerAdapter whose click callback is onItemClicked. onViewCreated then sets the
 * header and attaches the adapter through initialize. A tap either replaces the fragment in
 * R.id.container, adding the change to the back stack, or starts another activity. The canClick
 * flag is cleared on the first tap and restored in onResume, so only one navigation starts per
 * visit to this screen.
 */
package com.renronor.mol.fragments.more

import android.content.Intent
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
import com.renronor.mol.activities.ContentActivity
import com.renronor.mol.activities.SettingsActivity
import com.renronor.mol.adapters.SectionsRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.fragments.content.ContentDetailsFragment
import com.renronor.mol.fragments.content.ContentsListFragment
import com.renronor.mol.models.HomepageItem

class InnerSectionsFragment : Fragment() {

    /**
     * Read once from arguments in onCreate; it picks the item list and is passed on as the section
     * of any list opened from this menu.
     */
    private var sectionId: Int = 0
    /**
     * Filled only in onCreate; since the instance is retained, onCreate does not run again on a
     * configuration change, so entries are never added twice.
     */
    private var sectionItems: MutableList<HomepageItem> = mutableListOf()
    /**
     * Created in onCreate and attached in initialize, which runs from onViewCreated, so the
     * lifecycle order guarantees it is set before use.
     */
    lateinit var adapter: SectionsRecyclerAdapter
    /**
     * One-shot tap guard that stops rapid double taps from committing two transactions or starting
     * two activities.
     */
    private var canClick: Boolean = true

    /**
     * Opens ContentsListFragment for the given section and item. It is tagged with the list title,
     * and the back stack entry lets back return here with the reverse pair of animations.
     */
    private fun goToList(sectionId: Int, pageItemId: Int) {
        val dest: Fragment = ContentsListFragment()
        val args = Bundle()
        args.putInt("sectionId", sectionId)
        args.putInt("pageItemId", pageItemId)
        args.putBoolean("putMeta", false)
        dest.arguments = args
        fragmentManager!!.beginTransaction().setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left,
            R.anim.enter_from_left,
            R.anim.exit_to_right
        ).replace(R.id.container, dest, resources.getString(R.string.list_title))
            .addToBackStack(null).commit()
    }

    /**
     * Needs requireView(), which is why it runs from onViewCreated rather than onCreate.
     */
    private fun initialize() {
        // Only these two sections set a header; any other sectionId keeps the text from the
        // layout.
        if (sectionId == MyApplication.ABOUT_MINISTRY) {
            requireView().findViewById<TextView>(R.id.tvHeader).text =
                resources.getString(R.string.about_ministry)
        } else if (sectionId == MyApplication.LEGAL_TEXTS) {
            requireView().findViewById<TextView>(R.id.tvHeader).text =
                resources.getString(R.string.legal_texts)
        }

        // Page 26 skips the section menu and opens its list directly
        if (arguments!!.getInt("pageId") == MyApplication.NOTIFICATION) {
            // Both arguments are the same constant. getInt gives 0 when "pageId" is absent, as it
            // is for fragments created by MoreSectionsFragment. On this path the RecyclerView is
            // never given an adapter, because the screen is replaced at once.
            goToList(MyApplication.NOTIFICATION, MyApplication.NOTIFICATION)
        } else {
            // The adapter already holds the items built in onCreate, so nothing is loaded here.
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
                LinearLayoutManager(activity!!)
        }
    }

    /**
     * Routes by item id: 8 and 16 open a details page in this container, 14 the administrative
     * hierarchy, 39 and 2 open ContentActivity with the id as "pageId", and 30 opens
     * settings. Any other id opens a list, e.g. item 9 in section 27 calls goToList(27, 9).
     */
    private fun onItemClicked(homepageItem: HomepageItem) {
        // Taps arriving after the first one are dropped until onResume runs again.
        if (canClick) {
            canClick = false
            if (homepageItem.id == MyApplication.MINISTER || homepageItem.id == MyApplication.BREIF_HISTORY) {
                // Details are keyed by "itemId" alone rather than by section, with putMeta off as
                // in goToList.
                val dest: Fragment = ContentDetailsFragment()
                val args = Bundle()
                args.putInt("itemId", homepageItem.id)
                args.putBoolean("putMeta", false)
                dest.arguments = args
                fragmentManager!!.beginTransaction().setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                ).replace(R.id.container, dest, resources.getString(R.string.details_title))
                    .addToBackStack(null).commit()
            } else {
                if (homepageItem.id == MyApplication.ADMINSTRATIVE_STRUCTURE) {
                    // The hierarchy screen takes no arguments and reuses the details title as its
                    // tag.
                    fragmentManager!!.beginTransaction().setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    ).replace(R.id.container, AdministrativeHierarchyFragment(), resources.getString(R.string.details_title))
                        .addToBackStack(null).commit()
                } else if (homepageItem.id == MyApplication.FAQ) {
                    // The activity branches leave this fragment in place; canClick comes back when
                    // the user returns and onResume runs.
                    startActivity(Intent(activity, ContentActivity::class.java).putExtra("pageId", homepageItem.id))
                } else if (homepageItem.id == MyApplication.ELECTRONIC_INFO) {
                    startActivity(Intent(activity, ContentActivity::class.java).putExtra("pageId", homepageItem.id))
                } else if (homepageItem.id == MyApplication.SETTINGS) {
                    startActivity(Intent(activity, SettingsActivity::class.java))
                } else {
                    // Any id not matched above falls through to the list screen, paired with this
                    // fragment's own sectionId.
                    goToList(sectionId, homepageItem.id)
                }
            }
        }
    }

    /**
     * Builds the entries for the current section in display order, then the adapter over them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the list and adapter built below
        // survive rotation without being rebuilt.
        retainInstance = true

        sectionId = arguments!!.getInt("sectionId")
        // The ministry section gets seven entries and the legal texts section gets five. Any other
        // id gets none, leaving the list empty.
        if (sectionId == MyApplication.ABOUT_MINISTRY) {
            sectionItems.add(
                HomepageItem(
                    MyApplication.BREIF_HISTORY,
                    resources.getString(R.string.breif_history),
                    R.drawable.clock
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.ADMINSTRATIVE_STRUCTURE,
                    resources.getString(R.string.administrative_structure),
                    R.drawable.diagram
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.MINISTERS,
                    resources.getString(R.string.ministers),
                    R.drawable.group
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.MINISTER,
                    resources.getString(R.string.minister),
                    R.drawable.profile
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.FAQ,
                    resources.getString(R.string.faq),
                    R.drawable.about_us
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.ELECTRONIC_INFO,
                    resources.getString(R.string.electronic_info),
                    R.drawable.electronic_info
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.SETTINGS,
                    resources.getString(R.string.settings),
                    R.drawable.setting
                )
            )
        } else if (sectionId == MyApplication.LEGAL_TEXTS) {
            sectionItems.add(
                HomepageItem(
                    MyApplication.RULES,
                    resources.getString(R.string.rules),
                    R.drawable.magazine
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.DECREES,
                    resources.getString(R.string.decrees),
                    R.drawable.magazine
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.DECISIONS,
                    resources.getString(R.string.decisions),
                    R.drawable.magazine
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.DIARY,
                    resources.getString(R.string.diary),
                    R.drawable.magazine
                )
            )
            sectionItems.add(
                HomepageItem(
                    MyApplication.AGREEMENTS,
                    resources.getString(R.string.agreements),
                    R.drawable.magazine
                )
            )
        }

        // The lambda forwards each tap to onItemClicked, so every click passes through the
        // canClick guard.
        adapter = SectionsRecyclerAdapter(activity!!.applicationContext, sectionItems) { onItemClicked(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the inflated root is not given layout parameters from the container.
        return inflater.inflate(R.layout.fragment_sections, null)
    }

    override fun onResume() {
        // Re-arms the tap guard each time the screen becomes active again, e.g. after back from a
        // list or return from ContentActivity.
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the font override, so the list is attached when Actions.overrideFonts walks
        // rootLayout.
        initialize()
        Actions.overrideFonts(
            activity!!,
            requireView().findViewById<LinearLayout>(R.id.rootLayout)
        )
    }


}
