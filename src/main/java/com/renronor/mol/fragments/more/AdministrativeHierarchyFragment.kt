/*
 * Fetches an image through a POST request, shows it in an ImageView, and opens a full-screen
 * slider when the image is tapped. onCreate starts the request, and because the instance is
 * retained it is not re-sent on rotation. The Fuel callback later stores the first parsed ApiItem
 * in apiItem and loads its imageUrl with Picasso. onViewCreated sets the click listener, which
 * forwards whatever apiItem holds at tap time. The progress bar lives in the activity's layout,
 * and it is shown before the request and hidden on both success and failure.
 */
package com.renronor.mol.fragments.more

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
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
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.ApiItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * This fragment is responsible of sending API requests and displaying
 * the Ministry's Administrative Hierarchy
 */
class AdministrativeHierarchyFragment : Fragment() {

    //to make sure the user doesn't open the image multiple times
    private var canClick = true
    //the API item containing the image
    private var apiItem = ApiItem()

    /**
     * Send API request to get Ministry's Administrative Hierarchy
     *
     */
    private fun getHierarchy() {
        try {
            // The bar is looked up on the activity because onCreate runs before this fragment has
            // a view. The try absorbs a missing bar or a detached activity.
            activity!!.findViewById<ProgressBar>(R.id.progressBar).showView()
        }
        catch (e:Exception) { e.printStackTrace() }
        //send Fuel API request
        Fuel.post(
            "${MyApplication.URL}/Srv_MOL_Hierarchy",
            listOf("languageID" to Actions.getLanguage(MyApplication.language))
        ).responseJson { _, _ , result ->
            when (result) {
                is Result.Failure -> {
                    // On failure the bar is hidden and the error is logged, and apiItem keeps its
                    // previous value.
                    val ex = result.getException()
                    try {
                        activity!!.findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {e.printStackTrace()}
                    wtf(this, "getHierarchy ex " + ex.message)
                }
                is Result.Success -> {
                    val data = result.get().array()
                    try {
                        // An empty list makes items[0] throw. The catch below swallows that,
                        // leaving apiItem unchanged and no image loaded.
                        val items = GlobalFunctions.GetItems(data)
                        apiItem = items[0]
                        // With an empty URL nothing is loaded, so the ImageView keeps whatever its
                        // layout gives it.
                        if (apiItem.imageUrl.isNotEmpty()) {
                            // requireView throws if the response arrives when no view exists, and
                            // that exception is also caught below.
                            Picasso.get()
                                .load(apiItem.imageUrl)
                                .placeholder(android.R.color.darker_gray)
                                .into(requireView().findViewById<ImageView>(R.id.ivImage), object : Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(e: Exception?) {
                                    }
                                })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Hiding runs in its own try so the bar disappears even when parsing or image
                    // loading failed above.
                    try {
                        activity!!.findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps both the single request and the fetched apiItem across
        // configuration changes.
        retainInstance = true
        //get ministry's hierarchy
        getHierarchy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //inflate the fragment layout
        return inflater.inflate(R.layout.fragment_administration, null)
    }

    override fun onResume() {
        // Re-enables the image tap when the user returns, typically from ImageSliderActivity.
        canClick = true
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //handle click on the image to open the ImageSliderActivity
        requireView().findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            if (canClick) {
                canClick = false
                val intent = Intent (activity!!, ImageSliderActivity::class.java)
                // apiItem is read at tap time, so a tap before the response arrives sends the
                // default empty ApiItem.
                intent.putExtra("apiItem", apiItem)
                startActivity(intent)
            }
        }
        Actions.overrideFonts(activity!!,requireView().findViewById<LinearLayout>(R.id.rootLayout))
    }
}
