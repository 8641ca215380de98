/*
 * Drives the home screen through Robolectric. It checks the grid's layout, then taps each of the
 * nine tiles in order and records which screen each tap asks to start. Each target is reduced to a
 * string "ActivityName:pageId:fromPage", so all nine compare in one list assertion. Last, it
 * checks the More button.
 */
package com.renronor.mol

import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HomeTest : AppTestBase() {
    @Test
    fun nineTilesInThreeColumnsEachOpeningItsScreen() {
        val controller = Robolectric.buildActivity(HomepageActivity::class.java).setup()
        val home = controller.get()
        val grid = home.findViewById<RecyclerView>(R.id.rvGrid)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(9, grid.adapter!!.itemCount)
        // Missing extras, or a null extras bundle, read as 0. So "WebPageActivity:0:40" means only
        // fromPage was set, to 40.
        val opened = (0 until 9).map { i ->
            grid.clickRow(i)
            val intent = nextIntent()
            // The pause and resume cycle runs between taps, so each tile is clicked on a home
            // screen that has been resumed again.
            controller.pause().resume()
            intent.component!!.shortClassName.substringAfterLast('.') + ":" +
                (intent.extras?.getInt("pageId") ?: 0) + ":" + (intent.extras?.getInt("fromPage") ?: 0)
        }
        assertEquals(
            listOf("ContentActivity:1:0", "WebPageActivity:0:40", "WebPageActivity:0:32", "ContentActivity:27:0",
                "ContentActivity:5:0", "ContentActivity:6:0", "ContentActivity:7:0", "StatisticsActivity:0:0",
                "ContentActivity:4:0"), opened
        )
        home.findViewById<ImageButton>(R.id.ibMore).performClick()
        assertEquals(MoreActivity::class.java.name, nextIntent().component!!.className)
    }
}
