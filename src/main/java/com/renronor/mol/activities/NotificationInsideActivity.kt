/*
 * Shows one notification's title, HTML description and date, taken either from intent extras or,
 * when the intent carries an "isNotification" extra, fetched from the server by its ID. onCreate
 * picks the source, and getNotification posts the ID with Fuel and fills the same three views from
 * the first parsed item. In the fetched case, both back paths open HomepageActivity instead of
 * returning to the previous screen.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.NotificationItem

import kotlinx.android.synthetic.main.activity_notification_inside.*

class NotificationInsideActivity : AppCompatActivity() {

    // Set in onCreate from the mere presence of the "isNotification" extra, whatever its value. It
    // selects both the data source and the back behaviour.
    var isNotification: Boolean = false
    // Read from the "ID" extra, or 0 when that extra is absent. It is only used when
    // isNotification is true.
    internal var notificationId: Int = 0
    private var started = false
    private val notificationItems = ArrayList<NotificationItem>()

    // Runs during construction, so LocaleUtils.updateConfig is applied before onCreate inflates
    // the layout.
    init {
        LocaleUtils.updateConfig(this)
    }

    // These hold the extras for the non-fetched case. A missing extra leaves an empty string.
    internal var text = ""
    internal var desc = ""
    internal var date = ""

    private fun getNotification() {

        try {
            // Any exception here is only printed, so the request below is still sent.
            loading.visibility = View.VISIBLE
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        val params = listOf("NotificationID" to notificationId)

        // The request is asynchronous. The callback below updates the views once the response
        // arrives, after onCreate has returned.
        Fuel.post(MyApplication.URL + "/Srv_MOL_GetNotificationDetails", params)
            .responseJson { _, _, result ->
                when (result) {
                    is Result.Failure -> {
                        // Failure is logged and the loading indicator hidden; the text views are
                        // left as they were.
                        val ex = result.getException()
                        wtf("getNotification ex " + ex.message)
                        loading.visibility = View.GONE
                    }
                    is Result.Success -> {
                        // The response body is read as a JSON array, and GetDetailsNotification
                        // turns it into NotificationItem objects.
                        val data = result.get().array()

                        // Clearing first keeps only this response's items, so a repeated call does
                        // not append duplicates.
                        notificationItems.clear()
                        notificationItems.addAll(GlobalFunctions.GetDetailsNotification(data))

                        // Only the first item is shown. An empty array leaves the three views
                        // untouched, and the indicator is still hidden below.
                        if (notificationItems.size > 0) {
                            tvNotificationtext.text = notificationItems[0].text
                            // From API 24 the two-argument fromHtml with compact mode is used.
                            // Older devices fall back to the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvNotificationDesc.text = Html.fromHtml(notificationItems[0].description,
                                    Html.FROM_HTML_MODE_COMPACT
                                )
                            } else {
                                tvNotificationDesc.text = Html.fromHtml(notificationItems[0].description)
                            }
                            tvNotificationDate.text = notificationItems[0].notificationDateTime
                        }

                        try {
                            loading.visibility = View.GONE

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
    }

    private fun initialize() {
        showView(ivBack)
    }

    fun back(v: View) {
        // When the notification was fetched by ID, back finishes this screen and starts
        // HomepageActivity. Otherwise it defers to onBackPressed, which applies the same rule.
        if (isNotification) {
            finish()
            startActivity(Intent(this, HomepageActivity::class.java))
            finish()
        } else {
            onBackPressed()
        }
    }

    // Mirrors back(), so the system back key and the on-screen back view lead to the same place.
    override fun onBackPressed() {
        if (isNotification) {
            finish()
            startActivity(Intent(this, HomepageActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_inside)

        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true

        initialize()

        text = if (intent.hasExtra("text")) intent.extras!!.getString("text")!! else ""
        desc = if (intent.hasExtra("desc")) intent.extras!!.getString("desc")!! else ""
        date = if (intent.hasExtra("date")) intent.extras!!.getString("date")!! else ""

        isNotification = intent.hasExtra("isNotification")

        // In the fetched case the text, desc and date extras are read but not shown, because the
        // server result fills the views.
        if (isNotification) {
            notificationId = intent.getIntExtra("ID", 0)
            Log.wtf("notification_inside_id", "" + notificationId)

            getNotification()

        } else {
            tvNotificationtext.text = text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvNotificationDesc.text = Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT)
            } else {
                tvNotificationDesc.text = Html.fromHtml(desc)
            }
            tvNotificationDate.text = date
        }

        Actions.footerSetup(this)
    }

    override fun onResume() {
        super.onResume()
        // started is always true here, since onCreate sets it before onResume can run.
        Actions.checkLanguage(this, started)
    }
}
