/*
 * Shows UserRequest records in item_request rows with name, ministry, identity and visa numbers,
 * status and four date fields. Each date string goes through getOnlyDate, which turns a timestamp
 * in the yyyy-MM-dd HH:mm:ss pattern into just its yyyy-MM-dd part; if that throws, the raw string
 * is shown instead. getItemCount treats a null list as empty, and onBindViewHolder fills the
 * cached views of each row.
 */
package com.renronor.mol.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.models.UserRequest
import java.text.SimpleDateFormat
import java.util.Locale

class RequestsAdapter(
    private val context: Context,
    private val allItems: List<UserRequest>?
) : RecyclerView.Adapter<RequestsAdapter.MyViewHolder>() {

    /**
     * Caches the ten child views of one row so rebinding a recycled row needs no further view
     * lookups.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rel: LinearLayout = itemView.findViewById(R.id.llItem)
        val tvFullName: TextView = itemView.findViewById(R.id.tvFullName)
        val tvApprovedDate: TextView = itemView.findViewById(R.id.tvApprovedDate)
        val tvMinistryNumber: TextView = itemView.findViewById(R.id.tvMinistryNumber)
        val tvIdentityNbr: TextView = itemView.findViewById(R.id.tvIdentityNbr)
        val tvIdentityValidity: TextView = itemView.findViewById(R.id.tvIdentityValidity)
        val tvVisaNumber: TextView = itemView.findViewById(R.id.tvVisaNumber)
        val tvVisaProductionDate: TextView = itemView.findViewById(R.id.tvVisaProductionDate)
        val tvVisaExpiryDate: TextView = itemView.findViewById(R.id.tvVisaExpiryDate)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_request, parent, false)
        return MyViewHolder(view)
    }



    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = if (allItems != null) {
            allItems[position]
        } else UserRequest()


        holder.tvFullName.text = item.fullName
        // A value with a time part is cut to its date part; a null or differently shaped value
        // makes getOnlyDate throw, and the catch shows the string as received. The three date
        // fields below follow the same pattern.
        try {
            holder.tvApprovedDate.text = getOnlyDate(item.approvedDate)
        }catch (e:Exception) {
            try {
                holder.tvApprovedDate.text = item.approvedDate
            }catch (e1:Exception){}
        }

        holder.tvMinistryNumber.text = item.ministryNumber
        holder.tvIdentityNbr.text = item.IDENTITY_NBR
        try {
            holder.tvIdentityValidity.text = getOnlyDate(item.IDENTITY_VALIDITY)
        }catch (e:Exception) {
            try {
                holder.tvIdentityValidity.text = item.IDENTITY_VALIDITY
            }catch (e1:Exception){}
        }
        holder.tvVisaNumber.text = item.visaNumber
        try {
            holder.tvVisaProductionDate.text = getOnlyDate(item.visaProductionDate)
        }catch (e:Exception) {
            try {
                holder.tvVisaProductionDate.text = item.visaProductionDate
            }catch (e1:Exception){}
        }
        try {
            holder.tvVisaExpiryDate.text = getOnlyDate(item.visaExpiryDate)
        }catch (e:Exception) {
            try {
                holder.tvVisaExpiryDate.text = item.visaExpiryDate
            }catch (e1:Exception){}
        }
        holder.tvStatus.text = item.status

        Actions.overrideFonts(context, holder.rel)
    }

    /**
     * Parses with the full timestamp pattern and formats with the date-only pattern, both in
     * Locale.US so parsing does not depend on the device locale. Parsing reads from the start of
     * the string, so text after the seconds is ignored, while text that does not match throws
     * ParseException; a null input also throws, and every caller catches both.
     */
    private fun getOnlyDate(originalDate: String?): String {
        Log.wtf("date_original", originalDate)

        val originalFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val date = originalFormat.parse(originalDate)

        val targetFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        Log.wtf("date_new", targetFormat.format(date))

        return targetFormat.format(date)
    }

    /**
     * A null list counts as empty, which keeps onBindViewHolder from indexing into it.
     */
    override fun getItemCount(): Int {
        return allItems?.size ?: 0
    }
}
