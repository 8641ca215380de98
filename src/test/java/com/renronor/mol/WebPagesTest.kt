/*
 * Checks the screens that show ministry web pages: the electronic-gate list, the complaints and
 * jobs pages, the contact tab's link handling, and document links. Each check reads either the
 * address last loaded into the page's WebView, through its Robolectric shadow, or the intent
 * handed to another app.
 */
package com.renronor.mol

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.ContentActivity
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.WebPageActivity
import com.renronor.mol.classes.Actions
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebPagesTest : AppTestBase() {
    private fun page(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.wvPage)).lastLoadedUrl

    /**
     * A dynamic proxy that answers getUrl with the parsed address and null for anything else; the
     * client is expected to read only the URL.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
        if (m.name == "getUrl") Uri.parse(url) else null
    } as WebResourceRequest

    @Test
    fun electronicGateOpensPreAgreementAndPreRegistrationPages() {
        // Kept as a controller, so the test can pause and resume the list screen between the two
        // row clicks.
        val gate = Robolectric.buildActivity(ContentActivity::class.java, Intent(app, ContentActivity::class.java).putExtra("pageId", 1)).setup()
        val list = gate.get().findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("Pre-agreement Request", "Organization Pre-registration"), (0..1).flatMap { list.rowTexts(it) })
        // Each tap starts the web page screen. The list screen is then paused and resumed, and the
        // address the new screen loaded is collected.
        val pages = (0..1).map { list.clickRow(it); gate.pause().resume(); page(next()) }
        assertEquals(listOf("https://www.labor.gov.lb/MobileLoginPage.aspx", "https://www.labor.gov.lb/MOB_CompaniesLogin.aspx"), pages)
    }

    @Test
    fun complaintsAndJobsTilesLoadTheirPages() {
        // fromPage 40 must load the complaints page and 32 the jobs page.
        val pages = listOf(40, 32).map { page(launch(WebPageActivity::class.java, Intent(app, WebPageActivity::class.java).putExtra("fromPage", it))) }
        assertEquals(listOf("https://www.labor.gov.lb/MOB_ComplainsLanding.aspx", "https://www.labor.gov.lb/MOB_ApplyForJob.aspx"), pages)
    }

    @Test
    fun contactUsTabLoadsTheContactPageAndHandsMailAndPhoneLinksToOtherApps() {
        launch(HomepageActivity::class.java).findViewById<ImageButton>(R.id.ibContactUs).performClick()
        val contact = next()
        val web = contact.findViewById<WebView>(R.id.wvPage)
        assertEquals("https://www.labor.gov.lb/MobileContact.aspx", page(contact))
        val client = shadowOf(web).webViewClient
        val opened = listOf("mailto:info@labor.gov.lb", "tel:+9611556800").map {
            // For mailto: and tel: links, the client returns true and starts ACTION_SENDTO or
            // ACTION_DIAL with the same link.
            assertTrue(client.shouldOverrideUrlLoading(web, request(it)))
            nextIntent().let { i -> i.action + " " + i.dataString }
        }
        assertEquals(listOf("${Intent.ACTION_SENDTO} mailto:info@labor.gov.lb", "${Intent.ACTION_DIAL} tel:+9611556800"), opened)
        // An ordinary web address is loaded into the same WebView, and no other app is started.
        client.shouldOverrideUrlLoading(web, request("https://www.labor.gov.lb/Offices.aspx"))
        assertEquals("https://www.labor.gov.lb/Offices.aspx", page(contact))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun documentsOpenInTheViewerPageAndOtherAddressesInAnotherApp() {
        val home = launch(HomepageActivity::class.java)
        // Addresses ending in pdf, doc or xlsx open the web page screen with isPdf set, and that
        // screen loads the Google Docs viewer with the address appended.
        for (doc in listOf("http://127.0.0.1/files/law.pdf", "http://127.0.0.1/files/form.doc", "http://127.0.0.1/files/data.xlsx")) {
            Actions.openPdfFile(home, doc)
            val intent = nextIntent()
            assertEquals(WebPageActivity::class.java.name, intent.component!!.className)
            assertTrue(intent.getBooleanExtra("isPdf", false))
            assertEquals("https://docs.google.com/viewer?url=$doc", page(launch(WebPageActivity::class.java, intent)))
        }
        // Any other address is handed to another app with ACTION_VIEW.
        Actions.openPdfFile(home, "https://www.labor.gov.lb/page.aspx")
        val view = nextIntent()
        assertEquals(Intent.ACTION_VIEW + " https://www.labor.gov.lb/page.aspx", view.action + " " + view.dataString)
    }
}
