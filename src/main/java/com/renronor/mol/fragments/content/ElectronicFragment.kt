/*
 * Checks the request number typed by the user and shows whether that request is approved, pending
 * or not found. A submit click stores the number, empties the shared item list and starts the
 * local check. That check's callback either shows a status from the items it appended or, when it
 * appended none, hands over to the lookup by number, which also reports "not found". Both
 * callbacks append to allRequestItems and read only from the index where their own items begin.
 * The progress bar shown at the start of the local check is hidden again on each path that ends a
 * lookup.
 */
package com.renronor.mol.fragments.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.RequestItem

class ElectronicFragment : Fragment() {

    /**
     * Cleared on every accepted submit and appended to by both lookups' success callbacks; nothing
     * here removes single items.
     */
    private val allRequestItems = ArrayList<RequestItem>()
    /**
     * Set on submit just before getLocalRequest. Each post reads it when the request is built, so
     * a later submit does not change a request already sent.
     */
    private var requestNumber: String = ""

    /**
     * First step of a lookup. When it gets no items back, it chains to getSpecificRequest with the
     * same requestNumber.
     */
    private fun getLocalRequest() {
        try {
            // activity!! throws once the fragment is detached; the catch prints the error and the
            // request is still sent.
            showView(activity!!.findViewById(R.id.progressBar))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fuel sends the pair as a form parameter named RequestNumber, and the callback runs once
        // the answer arrives.
        Fuel.post(MyApplication.URL + "/Srv_MOL_CheckRequestInLocal", listOf("RequestNumber" to requestNumber))
                .responseJson { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            wtf(this, "getLocalRequest ex " + result.getException().message)
                            try {
                                // A failed local check blanks the result and does not fall back to
                                // the lookup by number.
                                requireView().findViewById<TextView>(R.id.tvResult).text = ""
                                hideView(activity!!.findViewById(R.id.progressBar))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        is Result.Success -> {
                            // The answer is read as a top-level JSON array before being turned
                            // into RequestItem objects.
                            val jsonArray = result.get().array()
                            // Items of an earlier, overlapping lookup may already be in the list:
                            // this answer's items start at index.
                            val index = allRequestItems.size
                            allRequestItems.addAll(GlobalFunctions.GetRequestItems(jsonArray))
                            // Example: the list holds 0 items and the answer yields 2, so the size
                            // becomes 2 > 0 and item 0 decides the status. An empty answer leaves
                            // the size at 0, which falls through to getSpecificRequest.
                            if (allRequestItems.size > index) {
                                try {
                                    hideView(activity!!.findViewById(R.id.progressBar))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // A non-empty ministryNumber on this answer's first item marks the
                                // request as approved. An empty one means it is still pending.
                                val isApproved = allRequestItems[index].ministryNumber.isNotEmpty()

                                try {
                                    if (isApproved) {
                                        requireView().findViewById<TextView>(R.id.tvResult).text =
                                                this.resources.getString(R.string.request_approved)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tvResult).text =
                                                this.resources.getString(R.string.request_pending)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Not found locally, look it up by its number instead
                                getSpecificRequest()
                            }
                        }
                    }
                }
    }

    /**
     * Called only from getLocalRequest's success branch when no items came back. It never shows
     * the progress bar itself and relies on the one still visible from the local check.
     */
    private fun getSpecificRequest() {
        Fuel.post(MyApplication.URL + "/Srv_MOL_GetSpecificRequestByIDSNUMber", listOf("RequestNumber" to requestNumber))
                .responseJson { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            wtf(this, "getSpecificRequest ex " + result.getException().message)
                            try {
                                hideView(activity!!.findViewById(R.id.progressBar))
                                // Unlike a failed local check, a failure here tells the user the
                                // request was not found.
                                requireView().findViewById<TextView>(R.id.tvResult).text = this.resources.getString(R.string.request_not_found)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        is Result.Success -> {
                            val jsonArray = result.get().array()
                            // Another lookup's items may already be in the list: this answer's items
                            // start at index.
                            val index = allRequestItems.size
                            allRequestItems.addAll(GlobalFunctions.GetRequestItems(jsonArray))
                            try {
                                // The same approved/pending rule as the local check, but an empty
                                // answer here ends the lookup as not found.
                                if (allRequestItems.size > index) {
                                    val isApproved = allRequestItems[index].ministryNumber.isNotEmpty()

                                    if (isApproved) {
                                        requireView().findViewById<TextView>(R.id.tvResult).text =
                                                this.resources.getString(R.string.request_approved)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tvResult).text =
                                                this.resources.getString(R.string.request_pending)
                                    }
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvResult).text =
                                            this.resources.getString(R.string.request_not_found)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Kept in a separate try so that an error while setting the text does
                            // not leave the bar showing.
                            try {
                                hideView(activity!!.findViewById(R.id.progressBar))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
    }

    /**
     * Needs the fragment's view, so it runs from onViewCreated.
     */
    private fun initialize() {
        requireView().findViewById<Button>(R.id.btSubmit).setOnClickListener {
            // Only a non-empty number starts a lookup; an empty one shows the error dialog and
            // sends nothing.
            if (requireView().findViewById<EditText>(R.id.etNumber).text.isNotEmpty()) {
                try {
                    Actions.closeKeyboard(activity!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Blanks the previous result so it is not shown while the new lookup runs.
                requireView().findViewById<TextView>(R.id.tvResult).text = ""

                // Clearing first starts this lookup's items at index 0, unless an earlier submit's
                // answer is still to come; each callback reads from its own index.
                allRequestItems.clear()
                // Must be set before getLocalRequest, which sends this value.
                requestNumber = requireView().findViewById<EditText>(R.id.etNumber).text.toString()

                getLocalRequest()
            } else
                Actions.createDialog(activity!!, this.resources.getString(R.string.request_error))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so allRequestItems and requestNumber
        // survive them while the view is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout is not attached here; the returned view becomes
        // the fragment's view.
        return inflater.inflate(R.layout.fragment_electronic_info, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        // Fonts are applied to everything under rootLayout after the click listener is set.
        Actions.overrideFonts(activity!!, requireView().findViewById<LinearLayout>(R.id.rootLayout))
    }
}
