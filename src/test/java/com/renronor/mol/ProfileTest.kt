/*
 * Covers the signed-in profile. logIn signs in the test user through LoginActivity and returns the
 * intent for ProfileActivity, which the tests then start themselves. The profile list leads to the
 * user's requests and to a read-only account form. Sign-out clears the saved session and registers
 * the device again with user 0. Other tests check how request dates are cut, that scrolling
 * notifications loads their next page, and that a notification's mark turns gray once read.
 */
package com.renronor.mol

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.ContentActivity
import com.renronor.mol.activities.LoginActivity
import com.renronor.mol.activities.MoreActivity
import com.renronor.mol.activities.NotificationInsideActivity
import com.renronor.mol.activities.ProfileActivity
import com.renronor.mol.activities.SignUpActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProfileTest : AppTestBase() {
    /**
     * Returns the intent instead of starting it, so the caller can use launch or a controller it
     * can pause and resume.
     */
    private fun logIn(): Intent {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText("user@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("secret1")
        login.findViewById<Button>(R.id.btSignIn).performClick()
        return nextIntent().also { assertEquals(ProfileActivity::class.java.name, it.component!!.className) }
    }

    /**
     * Waits until the screen's rvList holds exactly the given number of rows. The ?. keeps the
     * wait polling while no adapter is set yet.
     */
    private fun list(a: android.app.Activity, rows: Int) =
        a.findViewById<RecyclerView>(R.id.rvList).also { rv -> idleUntil("$rows rows") { rv.adapter?.itemCount == rows } }

    @Test
    fun userSeesRequestsAndAccountThenSignsOut() {
        val controller = Robolectric.buildActivity(ProfileActivity::class.java, logIn()).setup()
        val items = controller.get().findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("My Requests", "Edit Account"), (0..1).map { items.rowTexts(it).first() })
        items.clickRow(0)
        // The first row must open a screen with pageId 31 that lists three requests.
        val requests = list(next().also { assertEquals(31, it.intent.getIntExtra("pageId", 0)) }, 3)
        // The requests call must be made once, with the stored mobile number.
        assertEquals("70123456", callsTo("Srv_MOL_GetRequestsLsitForMobileUser").single()["MobileNumber"])
        assertTrue(requests.rowTexts(0).containsAll(listOf("Maria Santos", "2024-03-15", "55010", "Approved")))
        // Resumes the profile before the second row is clicked on it.
        controller.pause().resume()
        items.clickRow(1)
        val account = next() as SignUpActivity
        val fields = listOf(R.id.etFirstName, R.id.etLastName, R.id.etNumber, R.id.etEmail).map { account.findViewById<EditText>(it) }
        assertEquals(listOf("Rami", "Haddad", "70123456", "user@example.com"), fields.map { it.text.toString() })
        // The form is filled from the signed-in user, but every field is disabled and the register
        // button is gone.
        assertFalse(fields.any { it.isEnabled })
        assertEquals(View.GONE, account.findViewById<View>(R.id.btRegister).visibility)
        // The login's AddDevice call is awaited first, so the sign-out call can be identified as
        // the second one.
        idleUntil("login's device call") { callsTo("AddDevice").size == 1 }
        controller.pause().resume().get().findViewById<Button>(R.id.btSignout).performClick()
        assertEquals(LoginActivity::class.java.name, nextIntent().component!!.className)
        assertFalse(MyApplication.mShared.getBoolean("isLogged", true))
        // Reading 0 with a default of -1 shows that sign-out writes userId 0 rather than removing
        // it.
        assertEquals(0, MyApplication.mShared.getInt("userId", -1))
        idleUntil("the device call") { callsTo("AddDevice").size == 2 }
        assertEquals("0", callsTo("AddDevice").last()["MobileRegisteredUserId"])
    }

    @Test
    fun requestDatesAreCutToTheDayOrShownAsTheyAre() {
        // Replaces the seeded requests with one row whose dates use four different formats.
        service.clear("userRequests")
        service.add("userRequests", JSONObject().put("MobileNumber", "70123456").put("FullName", "Ana Cruz")
            .put("AprovedDate", "2024-06-01 10:20:30").put("IDENTITY_VALIDITY", "2027-06-30 23:59:59")
            .put("VisaProductionDate", "2024/06/05").put("VisaExpiryDate", "soon"))
        // The mobile number is stored directly instead of signing in, because the requests call
        // sends it.
        MyApplication.editor.putString("MobileNumber", "70123456").apply()
        val screen = launch(ContentActivity::class.java, Intent(app, ContentActivity::class.java).putExtra("pageId", 31))
        val row = list(screen, 1).rowTexts(0)
        // Dates with a time part must be cut to the day, and "2024/06/05" and "soon" shown
        // unchanged. The second check rejects any text that still holds a colon.
        assertTrue(row.toString(), row.containsAll(listOf("2024-06-01", "2027-06-30", "2024/06/05", "soon")))
        assertFalse(row.any { it.contains(":") })
    }

    @Test
    fun scrollingNotificationsToTheEndLoadsTheNextOnesNotNews() {
        // Seeds notifications 100 to 249 for user 0.
        for (id in 100 until 250) service.add("notifications", JSONObject().put("Id", id).put("UserID", 0).put("text", "Notice $id"))
        // pageId 26 in MoreActivity lists notifications. The first page must hold 100 rows.
        val list = list(launch(MoreActivity::class.java, Intent(app, MoreActivity::class.java).putExtra("pageId", 26)), 100)
        list.rows()
        list.scrollBy(0, 1_000_000)
        // The first page covers IDs 249 down to 150, so the second call sends 150. The total of
        // 152 means 52 more rows: the 50 remaining seeded items plus 2 from the service's data.
        idleUntil("the next page") { list.adapter!!.itemCount == 152 }
        assertEquals(listOf("0", "150"), callsTo("Srv_MOL_GetUserNotifications").map { it["LastNotificationID"] })
        // Paging this list must not fall through to the news service.
        assertEquals(0, callsTo("SRV_GetNewsForMobile").size)
    }

    @Test
    fun userReadsUnreadNotificationAndListShowsItRead() {
        val profile = launch(ProfileActivity::class.java, logIn())
        idleUntil("login's device call") { callsTo("AddDevice").isNotEmpty() }
        profile.findViewById<ImageButton>(R.id.ibSettings).performClick()
        val intent = nextIntent()
        assertEquals(MoreActivity::class.java.name to 26, intent.component!!.className to intent.getIntExtra("pageId", 0))
        val controller = Robolectric.buildActivity(MoreActivity::class.java, intent).setup()
        val list = list(controller.get(), 4)
        // For each row position up to rows(), reads the drawable resource the read-state circle's
        // background was created from.
        fun marks() = list.rows().let { n -> (0 until n).map {
            shadowOf(list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.ViewedNotification).background).createdFromResId
        } }
        val (red, gray) = R.drawable.red_circular_layout to R.drawable.gray_circular_layout
        // Red marks unread and gray marks read, so row 2 starts out read.
        assertEquals(listOf(red, red, gray, red), marks())
        // UserID 1 is the signed-in test user.
        assertEquals("1", callsTo("Srv_MOL_GetUserNotifications").single()["UserID"])
        fun back(calls: Int) {
            // Each resume reloads the list, so back(n) waits for the n-th notifications call and a
            // full list again.
            controller.pause().resume()
            idleUntil("the reload") { callsTo("Srv_MOL_GetUserNotifications").size == calls && list.adapter!!.itemCount == 4 }
        }
        // Opening the already-read row 2 first; the later single() check shows it sent no read
        // mark.
        list.clickRow(2)
        nextIntent()
        back(2)
        list.clickRow(0)
        val opened = nextIntent()
        assertEquals(NotificationInsideActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getStringExtra("text")!!.contains("Your request 1002 is being processed"))
        idleUntil("the read mark") { callsTo("setNotificationAsRead").isNotEmpty() }
        // Row 0 is notification 5, and opening it must mark only that one as read.
        assertEquals(mapOf("NotificationID" to "5"), callsTo("setNotificationAsRead").single())
        back(3)
        // After the reload, row 0 shows gray while the others keep their marks.
        assertEquals(listOf(gray, red, gray, red), marks())
    }
}
