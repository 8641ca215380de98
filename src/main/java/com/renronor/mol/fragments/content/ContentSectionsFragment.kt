package com.renronor.mol.fragments.content

import android.app.Activity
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
import com.renronor.mol.activities.MagazinesContentActivity
import com.renronor.mol.activities.WebPageActivity
import com.renronor.mol.adapters.SectionsRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.HomepageItem

class ContentSectionsFragment : Fragment() {

    private val sectionItems = mutableListOf<HomepageItem>()
    private var canClick = true
    internal var pageId: Int = 0
    lateinit var adapter: SectionsRecyclerAdapter

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * [.onCreate] and [.onActivityCreated].
     *
     *
     * If you return a View from here, you will later be called in
     * [.onDestroyView] when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sections, null)
    }

    private fun goToList(sectionId: Int){
        val fragment = ContentsListFragment()
        val args = Bundle()
        args.putInt("sectionId", sectionId)
        fragment.arguments = args

        // The list replaces this fragment in R.id.container and is added to the back stack, so
        // Back returns to the sections. The last two animations play on that pop.
        fragmentManager!!.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            .replace(R.id.container, fragment, resources.getString(R.string.list_title)).addToBackStack(null).commit()
    }

    /**
     * The fragment's state will be kept even if activity changes( rotation )

     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance skips onCreate on rotation, so sectionItems is filled only once and
        // not duplicated.
        this.retainInstance = true

        // Without a pageId extra the value is 0, which matches no branch below, so the list stays
        // empty.
        pageId = if (activity!!.intent.hasExtra("pageId")) {
            activity!!.intent.extras!!.getInt("pageId")
        } else{
            0
        }

        // news
        if(pageId == MyApplication.NEWS) {
            sectionItems.add(HomepageItem(MyApplication.LATEST_NEWS, resources.getString(R.string.latest_news), R.drawable.news))
            sectionItems.add(HomepageItem(MyApplication.NEWS_ARCHIVE, resources.getString(R.string.news_archive), R.drawable.archive))
        } else if(pageId == MyApplication.PUBLICATIONS) {
            sectionItems.add(HomepageItem(MyApplication.HOURSE_WORKERS_DIRECTORY, resources.getString(R.string.house_workers_dir), R.drawable.l))
            sectionItems.add(HomepageItem(MyApplication.ANNUAL_REPORT, resources.getString(R.string.annual_report), R.drawable.annual_report))
            sectionItems.add(HomepageItem(MyApplication.LEB_MAGAZINE, resources.getString(R.string.leb_magazine), R.drawable.magazine))
        } else if(pageId == MyApplication.ELECTRONIC_GATE) {
            sectionItems.add(HomepageItem(MyApplication.PRE_AGREEMENT, resources.getString(R.string.pre_agreement_req), R.drawable.pre_agree))
            sectionItems.add(HomepageItem(MyApplication.ORGANIZATION_REGISTRATION, resources.getString(R.string.pre_register_org), R.drawable.pre_reg))
        }

        adapter = SectionsRecyclerAdapter(activity!!.applicationContext, sectionItems){ onItemClicked(it) }
    }

    // Set title, recyclerview adapter and layout manager
    private fun initialize(){
        // Only pages 5 and 6 set a header; other pages keep the layout's own text.
        if(pageId == MyApplication.NEWS) {
            view!!.findViewById<TextView>(R.id.tvHeader).text = resources.getString(R.string.news)
        } else if(pageId == MyApplication.PUBLICATIONS) {
            view!!.findViewById<TextView>(R.id.tvHeader).text = resources.getString(R.string.publications)
        }
        view!!.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity!!)
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to [Activity.onStart] of the containing
     * Activity's lifecycle.
     */
    override fun onResume() {
        canClick = true
        super.onResume()
    }

    // When an item is clicked open its web page, the magazines screen or its list
    private fun onItemClicked(homePageItem: HomepageItem) {
        // This blocks a second tap from opening two screens. The flag is reset in onResume when
        // this fragment comes back into view.
        if(canClick) {
            canClick = false
            when {
                homePageItem.id == MyApplication.PRE_AGREEMENT -> {
                    // fromPage passes the item id, 28 or 29, so WebPageActivity knows which page
                    // to show.
                    activity!!.startActivity(Intent(activity!!, WebPageActivity::class.java)
                        .putExtra("fromPage", homePageItem.id))
                }
                homePageItem.id == MyApplication.ORGANIZATION_REGISTRATION -> {
                    activity!!.startActivity(Intent(activity!!, WebPageActivity::class.java)
                        .putExtra("fromPage", homePageItem.id))
                }
                homePageItem.id == MyApplication.LEB_MAGAZINE -> {
                    activity!!.startActivity(Intent(activity!!, MagazinesContentActivity::class.java))
                }
                else -> {
                    goToList(homePageItem.id)
                }
            }
        }
    }

    /**
     * Called after onCreateView to set up the views and fonts
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialize uses view!!, so it must run here, after onCreateView has returned the view.
        initialize()
        Actions.overrideFonts(activity!!, view.findViewById<LinearLayout>(R.id.rootLayout))
    }
}
