package com.renronor.mol

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renronor.mol.activities.ContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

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
