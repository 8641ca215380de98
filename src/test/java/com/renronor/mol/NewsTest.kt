/*
 * Tests the news section opened from home tile 4, whose list offers Latest News and News Archive.
 * Latest news is paged by the last item's ID: 150 items are seeded, and the test checks the first
 * page of 100, the next page after scrolling, and a pull-to-refresh that restarts from ID 0. The
 * other tests check an archived item's details screen and that a failed request hides the progress
 * bar.
 */
package com.renronor.mol

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renronor.mol.activities.HomepageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class NewsTest : AppTestBase() {
    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    private fun FragmentActivity.list() = page().findViewById<RecyclerView>(R.id.rvList)

    private fun openNews(section: Int): FragmentActivity {
        launch(HomepageActivity::class.java).findViewById<RecyclerView>(R.id.rvGrid).clickRow(4)
        val news = next() as FragmentActivity
        assertEquals(listOf("Latest News", "News Archive"), (0..1).map { news.list().rowTexts(it)[0] })
        news.list().clickRow(section)
        return news
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener, so the private mListener field
     * is read by reflection and onRefresh is called directly.
     */
    private fun SwipeRefreshLayout.pull() =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    @Test
    fun userReadsAnArchivedNewsItemWithItsDate() {
        val news = openNews(1)
        val list = news.list()
        idleUntil("the archive") { list.adapter!!.itemCount == 3 }
        // The archive is requested once, for 100 items, starting from LastNewsID 0.
        assertEquals(listOf(mapOf("languageID" to "en", "count" to "100", "LastNewsID" to "0")), callsTo("SRV_GetNewsForMobile_Archived"))
        assertEquals(listOf("Labour Day celebration", "The ministry marked Labour Day."), list.rowTexts(0))
        list.clickRow(0)
        // The details page shows the title, the date and the body, compared after trimming.
        assertEquals(listOf("Details", "Labour Day celebration", "2023-05-01", "A ceremony was held."), texts(news.page()).map { it.trim() })
    }

    @Test
    fun failedNewsHideTheProgressBar() {
        service.override("SRV_GetNewsForMobile", 500, "down")
        val progress = openNews(0).findViewById<View>(R.id.progressBar)
        idleUntil("the progress bar hidden") { callsTo("SRV_GetNewsForMobile").isNotEmpty() && progress.visibility == View.GONE }
    }

    @Test
    fun newsPagesByTheLastIdAndRefreshStartsAgainFromTheNewest() {
        // Seeds IDs 1000 to 1149. The newest comes first, so row 0 must be News 1149.
        for (id in 1000 until 1150) service.add("news", JSONObject().put("ID", id).put("_Title", "News $id"))
        val list = openNews(0).list()
        idleUntil("the first page") { list.adapter!!.itemCount == 100 }
        assertEquals("News 1149", list.rowTexts(0)[0])
        var inserted = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        list.rows()
        // A scroll far past the content reaches the list's end and should trigger the next page.
        list.scrollBy(0, 1_000_000)
        // The first page covers IDs 1149 down to 1050, so the second call sends 1050. It adds 54
        // rows: the remaining 50 seeded items plus 4 more from the service's data.
        idleUntil("the next page") { list.adapter!!.itemCount == 154 }
        assertEquals(54, inserted)
        assertEquals(listOf("0", "1050"), callsTo("SRV_GetNewsForMobile").map { it["LastNewsID"] })
        (list.parent as SwipeRefreshLayout).pull()
        // The refresh must make a third call from 0 and bring the list back to 100 rows, replacing
        // the 154 instead of appending to them.
        idleUntil("the refresh") { callsTo("SRV_GetNewsForMobile").size == 3 && list.adapter!!.itemCount == 100 }
        assertEquals("0", callsTo("SRV_GetNewsForMobile")[2]["LastNewsID"])
    }
}
