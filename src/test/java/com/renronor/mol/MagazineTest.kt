/*
 * Follows the magazine section from the home grid. Tile 5 opens a fragment-hosting activity, and
 * its third row opens MagazinesContentActivity, whose container fragment first lists "Latest
 * Issue" and "Magazine Categories". The helpers look up the fragment in R.id.container on each
 * call, so after a row click they see the page that replaced the list. The tests cover reading a
 * latest-issue article as image pages, listing a category's articles, a failed categories request
 * and back navigation.
 */
package com.renronor.mol

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.ImageSliderActivity
import com.renronor.mol.activities.MagazinesContentActivity
import com.renronor.mol.fragments.magazine.MagazineCategoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class MagazineTest : AppTestBase() {
    /**
     * The !! fails the test if the container holds no fragment; requireView fails if that fragment
     * has no view yet.
     */
    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    private fun FragmentActivity.list() = page().findViewById<RecyclerView>(R.id.rvList)
    /**
     * Takes the first text of every row, from position 0 to itemCount - 1.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { rowTexts(it)[0] }
    /**
     * Returns the list once its adapter holds exactly n rows. For example, loaded(3) waits for the
     * three latest-issue articles.
     */
    private fun FragmentActivity.loaded(n: Int) = list().also { l -> idleUntil("$n rows") { l.adapter!!.itemCount == n } }

    private fun openMagazine(): FragmentActivity {
        // Positions are zero-based: 5 is the sixth home tile and 2 the third row of the following
        // list.
        launch(HomepageActivity::class.java).findViewById<RecyclerView>(R.id.rvGrid).clickRow(5)
        (next() as FragmentActivity).list().clickRow(2)
        return next() as MagazinesContentActivity
    }

    @Test
    fun userReadsAnArticleOfTheLatestIssueAsImagePages() {
        val magazine = openMagazine()
        assertEquals(listOf("Latest Issue", "Magazine Categories"), magazine.list().titles())
        magazine.list().clickRow(0)
        val list = magazine.loaded(3)
        assertEquals("Latest Issue", texts(magazine.page())[0])
        assertEquals(listOf("Employment in figures", "Skills for the future", "Talking with a union leader"), list.titles())
        list.clickRow(2)
        // The slider is started from the captured intent with "position" 1 added. With two image
        // pages, the pager must open on the second one, which carries the tapped article's title.
        val slider = launch(ImageSliderActivity::class.java, nextIntent().putExtra("position", 1))
        val pager = slider.findViewById<ViewPager>(R.id.Viewpager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals("Talking with a union leader", texts(pager)[0])
    }

    @Test
    fun failedCategoriesHideTheProgressBar() {
        // Every categories request is answered with status 500 and the body "down".
        service.override("Srv_MOL_GetMagazineCategories", 500, "down")
        val magazine = openMagazine()
        magazine.list().clickRow(1)
        val progress = magazine.findViewById<View>(R.id.progressBar)
        // Both conditions are required, so the hidden bar is checked only after the failed request
        // has been made, not before it was sent.
        idleUntil("the progress bar hidden") { callsTo("Srv_MOL_GetMagazineCategories").isNotEmpty() && progress.visibility == View.GONE }
    }

    @Test
    fun backFromTheMagazineSectionsGoesHome() {
        // Back from the sections list is expected to start HomepageActivity explicitly rather than
        // only finish.
        openMagazine().onBackPressed()
        assertEquals(HomepageActivity::class.java.name, nextIntent().component!!.className)
    }

    @Test
    fun userListsTheArticlesOfAMagazineCategory() {
        val magazine = openMagazine()
        var inserted = 0
        // Registered before the category row is clicked, so the observer is attached as the
        // categories fragment is created. The false flag limits the callbacks to fragments of this
        // manager, not nested ones.
        magazine.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                (f as? MagazineCategoriesFragment)?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    // Only range-insert notifications are counted. A total of 3 means the
                    // categories arrived as inserts, not only through a full data-set change.
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
                })
            }
        }, false)
        magazine.list().clickRow(1)
        val categories = magazine.loaded(3)
        assertEquals(listOf("Labour news", "Studies", "Interviews"), categories.titles())
        assertEquals(3, inserted)
        categories.clickRow(1)
        val list = magazine.loaded(2)
        assertEquals("Studies", texts(magazine.page())[0])
        // Exactly one articles request is expected, for category id 2 (Studies, the second row) in
        // English.
        assertEquals(listOf(mapOf("CategoryId" to "2", "languageID" to "en")), callsTo("Srv_MOL_GetMagazineArticles"))
        assertEquals(listOf("Youth employment study", "Skills for the future"), list.titles())
    }
}
