/*
 * Loads yearly statistics with one POST request and shows them in an expandable list grouped by
 * year. onCreate sets the layout, locale, crash handling, fonts and footer, and starts the request
 * through initialize and getStatistics. On success the callback parses the JSON array into
 * StatisticsItem objects, keys each item's ApiItem list by year and passes the year list and map
 * to StatisticsExpandableAdapter. On failure it only logs. The progress bar is hidden on both
 * paths.
 */
package com.renronor.mol.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.StatisticsExpandableAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.ApiItem
import com.renronor.mol.models.StatisticsItem
import kotlinx.android.synthetic.main.activity_statistics.*

class StatisticsActivity : AppCompatActivity() {

    // Set in onCreate, which runs before onResume, so checkLanguage gets true on every resume of
    // this instance.
    private var started: Boolean = false
    // Only ever appended to, with the parsed items from each successful response.
    private val allStatisticsItems = arrayListOf<StatisticsItem>()
    // If two items share a year, put keeps the later item's list, while the adapter's year list
    // still holds both entries.
    private val statisticsMap = hashMapOf<String, MutableList<ApiItem>>()
    private lateinit var statisticsAdapter: StatisticsExpandableAdapter

    // Runs while the activity is being constructed, before onCreate.
    init {
        LocaleUtils.updateConfig(this)
    }

    private fun initialize() {
        getStatistics()
    }

    private fun getStatistics() {

        try {
            this.progressBar.showView()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Sends languageID as a request parameter; the result arrives later in the callback.
        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetStatisticalData",
            listOf("languageID" to Actions.getLanguage(MyApplication.language))
        ).responseJson { _, _, result ->

            when (result) {
                is Result.Failure -> {
                    // Only logs and hides the progress bar; the list and no-data views keep their
                    // current visibility.
                    wtf("getStatistics ex ${result.getException().message}")
                    try {
                        this.progressBar.hideView()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                is Result.Success -> {

                    // Expects the response body to be a top-level JSON array.
                    val array = result.get().array()

                    allStatisticsItems.addAll(GlobalFunctions.GetStatisticsItems(array))

                    if (allStatisticsItems.size > 0) {
                        try {
                            this.elvStatistics.showView()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        try {
                            this.tvNoData.hideView()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        for (item in allStatisticsItems) {
                            statisticsMap.put(item.year, item.apiItems)
                        }

                        // Group headers follow response order, for example years A then B; the
                        // children for each group are looked up in statisticsMap by that year.
                        statisticsAdapter = StatisticsExpandableAdapter(
                            this,
                            allStatisticsItems.map { it.year },
                            statisticsMap
                        )
                        this.elvStatistics.setAdapter(statisticsAdapter)
                    } else {
                        try {
                            this.elvStatistics.hideView()
                            this.tvNoData.showView()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    try {
                        this.progressBar.hideView()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            }
        }

    }

    // Takes a View so it can serve as a click handler; the view itself is unused.
    fun back(v: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        Actions.setLocal(this)
        Actions.handleCrashes(this)

        started = true

        initialize()

        // Runs after the request has started, while the adapter is still unset.
        Actions.overrideFonts(this, this.rootLayout)
        Actions.footerSetup(this)
    }

    override fun onResume() {
        super.onResume()

        Actions.checkLanguage(this, started)
    }
}
