package com.renronor.mol

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renronor.mol.activities.ContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ElectronicInfoTest : AppTestBase() {
    private val screen by lazy { launch(ContentActivity::class.java, Intent(app, ContentActivity::class.java).putExtra("pageId", 2)) }

    private fun lookUp(number: String): String {
        val result = screen.findViewById<TextView>(R.id.tvResult)
        screen.findViewById<EditText>(R.id.etNumber).setText(number)
        screen.findViewById<Button>(R.id.btSubmit).performClick()
        idleUntil("the answer for $number") { result.text.isNotEmpty() }
        return result.text.toString()
    }

    @Test
    fun userSeesRequestFoundByNumberAfterLocalCheck() {
        assertEquals("Your request has been approved", lookUp("2001"))
        assertEquals(listOf(mapOf("RequestNumber" to "2001")), callsTo("Srv_MOL_CheckRequestInLocal"))
        assertEquals(listOf(mapOf("RequestNumber" to "2001")), callsTo("Srv_MOL_GetSpecificRequestByIDSNUMber"))
    }

    private fun submit(activity: Activity, number: String) {
        activity.findViewById<EditText>(R.id.etNumber).setText(number)
        activity.findViewById<Button>(R.id.btSubmit).performClick()
    }

    @Test
    fun aNumberSentBeforeTheLastAnswerCameShowsItsOwnStatus() {
        submit(screen, "1001")
        while (callsTo("Srv_MOL_CheckRequestInLocal").isEmpty()) Thread.sleep(10)
        Thread.sleep(200)
        submit(screen, "2002")
        idleUntil("the second answer") { screen.findViewById<TextView>(R.id.tvResult).text.toString() == "Your request is being processed" }
        assertEquals(listOf(mapOf("RequestNumber" to "2002")), callsTo("Srv_MOL_GetSpecificRequestByIDSNUMber"))
    }

    @Test
    fun answersComingAfterTheScreenClosedAreDropped() {
        for (number in listOf("1001", "2001")) {
            val controller = Robolectric.buildActivity(ContentActivity::class.java, Intent(app, ContentActivity::class.java).putExtra("pageId", 2)).setup()
            submit(controller.get(), number)
            controller.pause().stop().destroy()
        }
        idleUntil("the lookup by number") { callsTo("Srv_MOL_GetSpecificRequestByIDSNUMber").isNotEmpty() }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun localAnswerStopsTheLookupAndEachOutcomeShows() {
        assertEquals("Your request has been approved", lookUp("1001"))
        assertEquals("Your request is being processed", lookUp("1002"))
        assertEquals(0, callsTo("Srv_MOL_GetSpecificRequestByIDSNUMber").size)
        assertEquals("Your request is being processed", lookUp("2002"))
        assertEquals("Request not found", lookUp("9999"))
        screen.findViewById<EditText>(R.id.etNumber).setText("")
        screen.findViewById<Button>(R.id.btSubmit).performClick()
        assertTrue(dialogText().contains("Please enter the request number"))
        assertEquals(4, callsTo("Srv_MOL_CheckRequestInLocal").size)
    }
}
