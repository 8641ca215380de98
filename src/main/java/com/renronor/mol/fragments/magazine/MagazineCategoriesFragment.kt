/*
 * Loads the magazine categories with a Fuel POST that carries the current language ID, appends the
 * parsed items to a list shared with the recycler adapter, and opens a magazine list fragment for
 * the category the user taps. The fetch starts in onCreate, before any view exists, while
 * initialize attaches the adapter to the RecyclerView later, in onViewCreated. The canClick flag
 * lets only one tap navigate until the fragment resumes again.
 */
package com.renronor.mol.fragments.magazine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.CategoriesRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.ApiItem

class MagazineCategoriesFragment : Fragment() {

    /**
     * Built over the same sectionItems instance, so it shows whatever is added to that list, but
     * only after the matching notify calls.
     */
    lateinit var adapter: CategoriesRecyclerAdapter
    private var sectionItems: MutableList<ApiItem> = mutableListOf()
    /**
     * Cleared by the first accepted tap and set again in onResume, for example when the user comes
     * back from the back stack.
     */
    private var canClick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained fragment is not created again on configuration changes, so onCreate and the
        // request run once per instance, and the loaded items stay in place.
        retainInstance = true

        adapter =
                CategoriesRecyclerAdapter(
                        activity!!,
                        sectionItems,
                        { categoryItem -> onItemClicked(categoryItem) })

        // Runs before onCreateView, so the progress bar is found through the activity's layout
        // rather than this fragment's view.
        getCategories()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sections, null)

    override fun onResume() {
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //region initialization
        initialize()
        //endregion
        Actions.overrideFonts(activity!!, requireView().findViewById(R.id.rootLayout) as LinearLayout)
    }

    private fun getCategories() {
        try {
            // Throws if the activity has no view with this ID yet; the catch lets the request
            // still start.
            showView(activity!!.findViewById(R.id.progressBar))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        Fuel.post(MyApplication.URL + "/Srv_MOL_GetMagazineCategories", listOf("languageID" to Actions.getLanguage(MyApplication.language)))
                .responseJson { _, _, result ->

                    when (result) {
                        is Result.Failure -> {
                            // On failure the error is logged, the progress bar hidden and the list
                            // keeps its current items.
                            val ex = result.getException()

                            wtf(this, "getCategories ex " + ex.message)
                            activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                        }
                        is Result.Success -> {
                            val data = result.get().array()

                            // Gives the range of new rows: with 3 items already present and 4
                            // returned, positions 3 through 6 are notified.
                            val positionStart = sectionItems.size
                            sectionItems.addAll(GlobalFunctions.GetItems(data))
                            // notify that the items were added to end of list
                            if (sectionItems.size > 0) {
                                try {
                                    for (i in positionStart until sectionItems.size) {
                                        notifyAdapter(i)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            try {
                                // The response can arrive after the fragment is detached, and then
                                // activity!! throws; the catch only prints the stack trace.
                                hideView(activity!!.findViewById(R.id.progressBar))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
    }

    private fun initialize() {
        val tvHeader = requireView().findViewById(R.id.tvHeader) as TextView
        tvHeader.text = resources.getString(R.string.magazines_categories)

        val list = requireView().findViewById(R.id.rvList) as RecyclerView
        // Reuses the adapter from onCreate, so rows that loaded before the view existed appear
        // once this is attached.
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(activity!!)
    }

    private fun notifyAdapter(position: Int) {
        try {
            // Each new position gets its own insert notice, so existing rows are not rebound.
            adapter.notifyItemInserted(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onItemClicked(categoryItem: ApiItem) {
        if (canClick) {
            canClick = false
            val frag = MagazinesListFragment()
            val args = Bundle()
            args.putInt("sectionId", categoryItem.id)
            args.putBoolean("fromLatest", false)
            args.putString("title", categoryItem.title)
            frag.arguments = args
            // The transaction is added to the back stack, so Back brings this fragment back, and
            // its onResume allows taps again.
            fragmentManager!!
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.container, frag, resources.getString(R.string.magazines_list_title))
                    .addToBackStack(null)
                    .commit()
        }
    }
}
