/*
 * Opens the statistics screen from the eighth home tile. Years are listed as groups of an
 * expandable list, and clicking a year shows its figures. An emptied statistics list must show the
 * no-data text instead.
 */
package com.renronor.mol

import android.app.Activity
import android.view.View
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.StatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StatisticsTest : AppTestBase() {
    private fun open(): StatisticsActivity {
        launch(HomepageActivity::class.java).findViewById<RecyclerView>(R.id.rvGrid).clickRow(7)
        return next() as StatisticsActivity
    }

    private fun ExpandableListView.shown(): List<String> {
        // Measures and lays out the list at a fixed 1080x1920, so its row views exist before texts
        // reads them.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return texts(this)
    }

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun userOpensAYearToSeeItsFigures() {
        val statistics = open()
        val years = statistics.findViewById<ExpandableListView>(R.id.elvStatistics)
        idleUntil("the years") { years.expandableListAdapter != null }
        assertEquals(listOf("2023", "2022"), years.shown())
        // Row 1 is the 2022 group; after the click, its two titles and figures follow it.
        years.performItemClick(years.getChildAt(1), 1, 1)
        assertEquals(listOf("2023", "2022", "Work permits issued", "11200", "Complaints received", "790"), years.shown())
        // Exactly one call, carrying only languageID "en".
        assertEquals(listOf("languageID" to "en"), callsTo("Srv_MOL_GetStatisticalData").flatMap { it.toList() })
    }

    @Test
    fun noStatisticsShowsNoData() {
        // An empty statistics list makes the service answer an empty array.
        service.clear("statistics")
        val statistics = open()
        idleUntil("no data") { statistics.visible(R.id.tvNoData) }
        assertEquals(false, statistics.visible(R.id.elvStatistics))
        assertEquals(true, "No data available" in screenTexts(statistics))
    }
}
