package com.renronor.mol

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class DocumentListsTest : AppTestBase() {
    @Suppress("UNCHECKED_CAST")
    private fun tile(i: Int): ActivityController<FragmentActivity> {
        launch(HomepageActivity::class.java).findViewById<RecyclerView>(R.id.rvGrid).clickRow(i)
        val intent = nextIntent()
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup()
    }

    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    private fun FragmentActivity.list() = page().findViewById<RecyclerView>(R.id.rvList)
    private fun FragmentActivity.header() = page().findViewById<TextView>(R.id.tvHeader).text.toString()
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { rowTexts(it)[0] }
    private fun FragmentActivity.loaded(n: Int) = list().also { l -> idleUntil("$n rows") { l.adapter!!.itemCount == n } }
    private fun docsViewer(file: String) = "https://docs.google.com/viewer?url=${MyApplication.URL}/files/$file"

    private fun assertOpensInDocsViewer(file: String) {
        val intent = nextIntent()
        assertEquals(WebPageActivity::class.java.name, intent.component!!.className)
        assertEquals(true, intent.getBooleanExtra("isPdf", false))
        assertEquals(docsViewer(file), intent.getStringExtra("pdfUrl"))
    }

    @Test
    fun userOpensADocumentOfALegalTextsCategory() {
        val legal = tile(3).get()
        assertEquals(listOf("Laws", "Decrees", "Decisions", "Memoranda", "Agreements"), legal.list().titles())
        legal.list().clickRow(4)
        val list = legal.loaded(1)
        assertEquals("Agreements", legal.header())
        assertEquals(listOf(mapOf("CategoryId" to "13", "languageID" to "en")), callsTo("Srv_MOL_GetLegalText"))
        assertEquals(listOf("ILO Convention No. 138"), list.titles())
        list.clickRow(0)
        assertOpensInDocsViewer("agreement-13.pdf")
    }

    @Test
    fun userOpensARequestForm() {
        val forms = tile(8).get()
        val list = forms.loaded(2)
        assertEquals("Request Forms", forms.header())
        assertEquals(listOf("Work permit application", "Prior approval request"), list.titles())
        list.clickRow(1)
        assertOpensInDocsViewer("form-2.pdf")
    }

    @Test
    fun userOpensAnAnnualReport() {
        val pubs = tile(5).get()
        assertEquals(listOf("Domestic Workers Directory", "Annual Report", "Labour Magazine"), pubs.list().titles())
        pubs.list().clickRow(1)
        val list = pubs.loaded(2)
        assertEquals("Annual Report", pubs.header())
        assertEquals(listOf("Annual report 2023", "Annual report 2022"), list.titles())
        list.clickRow(1)
        assertOpensInDocsViewer("report-2022.pdf")
    }

    @Test
    fun directoryOpensDocumentsInTheDocsViewerAndPicturesInAViewerApp() {
        val controller = tile(5)
        controller.get().list().clickRow(0)
        val list = controller.get().loaded(2)
        assertEquals("Domestic Workers Directory", controller.get().header())
        list.clickRow(0)
        assertOpensInDocsViewer("guide-1.pdf")
        controller.pause().resume()
        list.clickRow(1)
        val view = nextIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("${MyApplication.URL}/files/guide-2.png"), view.data)
    }
}
