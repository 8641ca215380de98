/*
 * Unit checks on the JSON parsers of GlobalFunctions and the helpers of Actions, with no screen
 * involved. Each parser is fed a small JSONObject or JSONArray with wrong-typed, null or missing
 * fields. The assertions fix each field's fallback, so one bad field yields its default without
 * affecting the others.
 */
package com.renronor.mol

import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParsingRulesTest : AppTestBase() {
    @Test
    fun eachFieldFallsBackOnItsOwn() {
        // The string "x" as ID falls back to 0. The null summary and the missing description and
        // year fall back to "", while the title and image URL keep their values.
        val item = GlobalFunctions.GetItem(JSONObject("""{"ID":"x","_Title":"T","_Summary":null,"_ImageUrl":"u"}"""))
        assertEquals(listOf("0", "T", "", "", "u", ""),
            listOf(item.id.toString(), item.title, item.summary, item.description, item.imageUrl, item.recYear))
        val user = GlobalFunctions.GetUserItem(JSONObject("""{"ID":7,"Email":"a@b.c","MobileNumber":null}"""))
        // A null MobileNumber and a missing first name both become "".
        assertEquals(listOf("7", "a@b.c", "", ""), listOf(user.id.toString(), user.email, user.firstName, user.mobile))
        // A listOfData element that is not an object yields no items, while the year string is
        // kept.
        val year = GlobalFunctions.GetStatisticsItem(JSONObject("""{"Year":"2023","listOfData":[1]}"""))
        assertEquals("2023", year.year)
        assertTrue(year.apiItems.isEmpty())
    }

    @Test
    fun magazineDateIsFormattedAndEmptyPagesSkipped() {
        val article = GlobalFunctions.GetMagazine(JSONObject(
            """{"ID":2,"_MID":"2","_ArticleDate":"/Date(1704067200000)/",
               "lstAttachment":[{"_FilePath":"a.png"},{"_FilePath":""},{"_FilePath":"b.png"}]}"""))
        // The number inside /Date(...)/ is used as a Date and formatted with
        // Actions.formatDateTimeString.
        assertEquals(Actions.formatDateTimeString(Date(1704067200000)), article.dateString)
        // The attachment with an empty _FilePath is skipped.
        assertEquals(listOf("a.png", "b.png"), article.allImages)
        val broken = GlobalFunctions.GetMagazine(JSONObject(
            """{"_ArticleDate":"soon","lstAttachment":[{"_FilePath":"a.png"},{}]}"""))
        // An unparseable date leaves dateString empty while date keeps the raw text.
        assertEquals(listOf("", "soon"), listOf(broken.dateString, broken.date))
        // One attachment without a _FilePath key empties allImages entirely, not just that entry.
        assertTrue(broken.allImages.isEmpty())
    }

    @Test
    fun notificationsReadTheirOwnKeySets() {
        // The list format reads Id, text, NotificationDateTime, Column1 as the phone number,
        // IsRead and Description.
        val listed = GlobalFunctions.GetItemsNotification(JSONArray(
            """[{"Id":3,"text":"t","NotificationDateTime":"d","Column1":"p","IsRead":1,"Description":"x"}]"""))[0]
        assertEquals(listOf("3", "t", "d", "p", "1", "x"), listOf(listed.id.toString(), listed.text,
            listed.notificationDateTime, listed.phoneNumber, listed.isRead.toString(), listed.description))
        // The details format reads ID, TitleAr and DateSent, and TextAr fills both phoneNumber and
        // description. The non-numeric IsRead "no" gives 0.
        val details = GlobalFunctions.GetDetailsNotification(JSONArray(
            """[{"ID":4,"TitleAr":"t","DateSent":"d","TextAr":"x","IsRead":"no"}]"""))[0]
        assertEquals(listOf("4", "t", "d", "x", "x", "0"), listOf(details.id.toString(), details.text,
            details.notificationDateTime, details.phoneNumber, details.description, details.isRead.toString()))
    }

    @Test
    fun actionsHelpersFollowTheirRules() {
        assertEquals(1704067200000, Actions.extractTimeStampLong("/Date(1704067200000)/"))
        // getMD5 is expected to return the lowercase hexadecimal digest of its input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Actions.getMD5("abc"))
        // Language id 1 gives "ar"; 2, 0 and null all give "en".
        assertEquals(listOf("ar", "en", "en", "en"), listOf(1, 2, 0, null).map { Actions.getLanguage(it) })
    }
}
