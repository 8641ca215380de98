package com.renronor.mol.fragments.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.activities.ImageSliderActivity
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.loadImage
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.ApiItem

/**
 * Details page of one item: either the "apiItem" argument, or the ministry's page "itemId" (8 brief
 * history, 16 the minister's word) fetched from the service. "putMeta" adds the item's date.
 */
class ContentDetailsFragment : Fragment() {

    private var apiItem = ApiItem()
    private var itemId = 0
    private var putMeta = false
    private var canClick = true

    private fun getDetails() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetPageDetails", listOf(
                "PageID" to itemId,
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        ).responseJson { _, _, result ->
            when (result) {
                is Result.Failure -> wtf(this, "getDetails ex ${result.getException().message}")
                is Result.Success -> try {
                    // An empty answer makes [0] throw, and the page stays empty.
                    apiItem = GlobalFunctions.GetItems(result.get().array())[0]
                    showItem()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showItem() {
        val view = requireView()
        view.findViewById<TextView>(R.id.tvTitle).text = apiItem.title
        view.findViewById<TextView>(R.id.tvDescription).text = Actions.htmlString(apiItem.description)
        val tvDate = view.findViewById<TextView>(R.id.tvDate)
        tvDate.text = apiItem.recYear
        if (putMeta) tvDate.showView() else tvDate.hideView()
        val ivImage = view.findViewById<ImageView>(R.id.ivImage)
        if (apiItem.imageUrl.isNotEmpty()) {
            ivImage.showView()
            loadImage(ivImage, apiItem.imageUrl)
        } else ivImage.hideView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        val args = requireArguments()
        putMeta = args.getBoolean("putMeta")
        if (args.containsKey("apiItem")) {
            apiItem = args.getParcelable("apiItem")!!
        } else {
            itemId = args.getInt("itemId")
            getDetails()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_details, null)
    }

    override fun onResume() {
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvHeader).text = resources.getString(
            when (itemId) {
                MyApplication.BREIF_HISTORY -> R.string.breif_history
                MyApplication.MINISTER -> R.string.minister
                else -> R.string.details_title
            }
        )
        showItem()
        view.findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            if (canClick) {
                canClick = false
                startActivity(Intent(activity!!, ImageSliderActivity::class.java).putExtra("apiItem", apiItem))
            }
        }
        Actions.overrideFonts(activity!!, view.findViewById<LinearLayout>(R.id.rootLayout))
    }
}
