/*
 * Exercises the More screen reached from the home screen's More button. openMore takes the intent
 * that button fires, checks its pageId of 10 and builds MoreActivity from it with a controller, so
 * the tests can pause and resume it. The first four entries of the activity's container list swap
 * in detail pages inside the same activity, and back() returns to the list. The last three start
 * other activities; the FAQ one is relaunched to check that answers open and close.
 */
package com.renronor.mol

import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renronor.mol.activities.ContentActivity
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.ImageSliderActivity
import com.renronor.mol.activities.MoreActivity
import com.renronor.mol.activities.SettingsActivity
import com.renronor.mol.models.ApiItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MoreTest : AppTestBase() {
    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    private fun FragmentActivity.list() = page().findViewById<RecyclerView>(R.id.rvList)
    /**
     * Trims every text so layout padding does not affect the equality checks.
     */
    private fun FragmentActivity.shown() = texts(page()).map { it.trim() }
    /**
     * Idles the main looper after back, so the pending fragment change is applied before the next
     * page lookup.
     */
    private fun FragmentActivity.back() {
        onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openMore(): ActivityController<MoreActivity> {
        launch(HomepageActivity::class.java).findViewById<ImageButton>(R.id.ibMore).performClick()
        val intent = nextIntent()
        assertEquals(10, intent.getIntExtra("pageId", 0))
        // Building from the captured intent keeps pageId 10 in the activity's extras.
        return Robolectric.buildActivity(MoreActivity::class.java, intent).setup()
    }

    @Test
    fun userReadsTheBriefHistoryAndTheMinistersWordFromTheMoreTab() {
        val more = openMore().get()
        assertEquals(listOf("Brief History", "Administrative Structure", "Ministers", "The Minister", "FAQ", "Electronic Inquiry",
            "Settings"), (0..6).map { more.list().rowTexts(it)[0] })
        more.list().clickRow(0)
        // The page text arrives asynchronously, so the test waits for it. The first text stays the
        // tapped entry's title.
        idleUntil("the history") { "Brief history" in more.shown() }
        assertEquals(listOf("Brief History", "Brief history", "The ministry has served workers and employers for decades."), more.shown())
        more.back()
        more.list().clickRow(3)
        idleUntil("the minister's word") { "The minister's word" in more.shown() }
        assertEquals(listOf("The Minister", "The minister's word", "We work for decent work for all."), more.shown())
        // One details request per visited page, in tap order: page 8 for the history and page 16
        // for the minister's word.
        assertEquals(listOf("8", "16"), callsTo("Srv_MOL_GetPageDetails").map { it["PageID"] })
    }

    @Test
    fun userOpensTheHierarchyImageAndAFormerMinister() {
        val more = openMore().get()
        more.list().clickRow(1)
        val image = more.page().findViewById<ImageView>(R.id.ivImage)
        // A non-null drawable shows that the image load finished and was set on the view.
        idleUntil("the hierarchy") { image.drawable != null }
        image.performClick()
        val slider = next() as ImageSliderActivity
        // The slider receives the tapped image as an ApiItem parcelable whose imageUrl is built
        // from MyApplication.URL.
        assertEquals("${MyApplication.URL}/files/hierarchy.png", slider.intent.getParcelableExtra<ApiItem>("apiItem")!!.imageUrl)
        assertEquals(listOf("Organisation chart"), texts(slider.findViewById<ViewPager>(R.id.Viewpager)))
        more.back()
        more.list().clickRow(2)
        val ministers = more.list()
        // Three ministers are expected; row 1 shows a name and its term.
        idleUntil("the ministers") { ministers.adapter!!.itemCount == 3 }
        assertEquals(listOf("Nadia Farah", "2019 - 2021"), ministers.rowTexts(1))
        ministers.clickRow(1)
        // The third text, the details body for this minister, is empty after trimming.
        assertEquals(listOf("Details", "Nadia Farah", ""), more.shown())
    }

    @Test
    fun faqQuestionsOpenAndCloseTheirAnswersAndTheOtherItemsOpenTheirScreens() {
        val controller = openMore()
        val opened = listOf(4, 5, 6).map {
            controller.get().list().clickRow(it)
            // Each tap's intent is captured, then MoreActivity is paused and resumed before the
            // next tap.
            nextIntent().also { controller.pause().resume() }
        }
        assertEquals(listOf(ContentActivity::class.java.name, ContentActivity::class.java.name, SettingsActivity::class.java.name),
            opened.map { it.component!!.className })
        // Only the two ContentActivity intents are checked for page ids: 39 for FAQ and 2 for
        // Electronic Inquiry.
        assertEquals(listOf(39, 2), opened.take(2).map { it.getIntExtra("pageId", 0) })
        val faq = launch(ContentActivity::class.java, opened[0])
        val questions = faq.list()
        // Three rows are expected; row 1 is a question whose answer starts hidden.
        idleUntil("the questions") { questions.adapter!!.itemCount == 3 }
        assertEquals(listOf("How do I follow my request?"), questions.rowTexts(1))
        // Clicking a question toggles its answer. The first click adds the answer text to the same
        // row, and the second removes it.
        questions.clickRow(1)
        assertEquals(listOf("How do I follow my request?", "Enter its number in the electronic gate."), questions.rowTexts(1).map { it.trim() })
        questions.clickRow(1)
        assertEquals(listOf("How do I follow my request?"), questions.rowTexts(1))
    }
}
