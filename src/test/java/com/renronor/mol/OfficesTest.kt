/*
 * Checks the offices search screen opened from home tile 6: the first load, a search by number and
 * name, clearing, and the no-match state. loaded() ties each expected row count to the number of
 * office-list calls made so far, so rows left from an earlier load cannot satisfy the wait. Each
 * call's parameters are compared, which shows that an empty search sends empty strings.
 */
package com.renronor.mol

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.HomepageActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class OfficesTest : AppTestBase() {
    /**
     * Set by open(). Every helper below reads through it, so open() must run first in each test.
     */
    private lateinit var offices: FragmentActivity
    /**
     * Getters run the lookups again on each access, so they follow any page or list the fragment
     * rebuilds.
     */
    private val page get() = offices.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    private val list get() = page.findViewById<RecyclerView>(R.id.rvList)
    private fun field(id: Int) = page.findViewById<EditText>(id)
    private fun tap(id: Int) = page.findViewById<View>(id).performClick()
    private fun loaded(n: Int, call: Int) = idleUntil("$n offices") { callsTo("Srv_MOL_GetOfficeList").size == call && list.adapter!!.itemCount == n }

    private fun open() {
        launch(HomepageActivity::class.java).findViewById<RecyclerView>(R.id.rvGrid).clickRow(6)
        offices = next() as FragmentActivity
    }

    @Test
    fun userSearchesOfficesByNumberAndNameThenClears() {
        open()
        loaded(5, 1)
        assertEquals(listOf("101", "Cedars Recruitment", "03111222"), list.rowTexts(0))
        field(R.id.etOfficeNumber).setText("10")
        field(R.id.etOfficeName).setText("cedar")
        tap(R.id.btSearch)
        // The search with "10" and "cedar" must return two offices. The lowercase "cedar" matches
        // both capitalised names.
        loaded(2, 2)
        assertEquals(listOf("Cedars Recruitment", "Cedar Valley Office"), (0..1).map { list.rowTexts(it)[1] })
        tap(R.id.btClear)
        // Clear must issue a third call with empty parameters and empty both fields.
        loaded(5, 3)
        assertEquals(listOf("", ""), listOf(field(R.id.etOfficeNumber), field(R.id.etOfficeName)).map { it.text.toString() })
        assertEquals(listOf(mapOf("off_Number" to "", "off_Name" to ""), mapOf("off_Number" to "10", "off_Name" to "cedar"),
            mapOf("off_Number" to "", "off_Name" to "")), callsTo("Srv_MOL_GetOfficeList"))
    }

    @Test
    fun aSearchWithNoMatchShowsNoDataUntilCleared() {
        open()
        loaded(5, 1)
        field(R.id.etOfficeName).setText("nowhere")
        tap(R.id.btSearch)
        // With no match, the no-data text shows while the list's swipe container is hidden.
        idleUntil("no data") { page.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.swipeContainer).visibility)
        assertEquals(0, list.adapter!!.itemCount)
        tap(R.id.btClear)
        loaded(5, 3)
        // Clearing reverses both visibilities once the full list is back.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvNoData).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.swipeContainer).visibility)
    }
}
