package com.renronor.mol.fragments.magazine

import android.content.Intent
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
import com.renronor.mol.activities.ImageSliderActivity
import com.renronor.mol.adapters.MagazinesRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.MagazineItem

/**
 * The magazine's articles: the latest issue's ("fromLatest") or those of the category "sectionId".
 * A tap opens the article's pages.
 */
class MagazinesListFragment : Fragment() {

    private val allMagazines: MutableList<MagazineItem> = ArrayList()
    private lateinit var adapter: MagazinesRecyclerAdapter
    private var fromLatest = false
    private var canClick = true

    private fun getMagazines() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val language = "languageID" to Actions.getLanguage(MyApplication.language)
        val request = if (fromLatest)
            Fuel.post(MyApplication.URL + "/Srv_MOL_GetLatestMagazine", listOf(language))
        else Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetMagazineArticles",
            listOf("CategoryId" to requireArguments().getInt("sectionId"), language)
        )
        request.responseJson { _, _, result ->
            when (result) {
                is Result.Failure -> wtf(this, "getMagazines ex ${result.getException().message}")
                is Result.Success -> {
                    val positionStart = allMagazines.size
                    allMagazines.addAll(GlobalFunctions.GetMagazines(result.get().array()))
                    adapter.notifyItemRangeInserted(positionStart, allMagazines.size - positionStart)
                }
            }
            try {
                requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onItemClicked(magazineItem: MagazineItem) {
        if (canClick) {
            canClick = false
            startActivity(Intent(activity!!, ImageSliderActivity::class.java).putExtra("magazineItem", magazineItem))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        fromLatest = requireArguments().getBoolean("fromLatest")
        adapter = MagazinesRecyclerAdapter(activity!!, allMagazines) { onItemClicked(it) }
        getMagazines()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sections, null)
    }

    override fun onResume() {
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvHeader).text =
            if (fromLatest) resources.getString(R.string.latest_issue) else requireArguments().getString("title")
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(activity!!)
        Actions.overrideFonts(activity!!, view.findViewById<LinearLayout>(R.id.rootLayout))
    }
}
