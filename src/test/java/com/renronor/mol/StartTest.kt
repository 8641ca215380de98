/*
 * Checks app start from the launcher intent. The splash screen stores Arabic on first run and
 * registers the device through AddDevice, and its language buttons register the device again.
 * Start must still go home when the configuration or registration call fails. When the configured
 * Android version is newer, an optional or forced update dialog is offered. Results are read from
 * started intents, recorded service calls, stored preferences, and the first home tile, whose text
 * and typeface show the language in use.
 */
package com.renronor.mol

import android.app.Activity
import android.graphics.Typeface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.NotificationInsideActivity
import com.renronor.mol.activities.SplashActivity
import com.renronor.mol.classes.Actions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTestBase() {
    /**
     * The same intent a tap on the app's home-screen icon would send.
     */
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun firstTile(home: Activity): TextView {
        val grid = home.findViewById<RecyclerView>(R.id.rvGrid)
        grid.rowTexts(0)
        return grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tvItem)
    }

    private fun tap(button: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(button).performClick()

    @Test
    fun firstLaunchStoresArabicRegistersTheDeviceAndOpensHomeInArabic() {
        launch(SplashActivity::class.java, launcher())
        val home = next()
        assertTrue(home is HomepageActivity)
        // First launch stores 1 as the language, sends AddDevice with Lang "ar", and keeps the
        // returned device id as deviceId.
        assertEquals(1, MyApplication.mShared.getInt("language", 0))
        assertEquals("ar", callsTo("AddDevice").single()["Lang"])
        assertEquals(1, MyApplication.mShared.getInt("deviceId", 0))
        val tile = firstTile(home)
        assertEquals("البوابة الإلكترونية", tile.text.toString())
        // Arabic tiles use MyApplication.droidRegular, while English tiles keep Typeface.DEFAULT.
        assertSame(MyApplication.droidRegular, tile.typeface)
    }

    @Test
    fun languageButtonsRegisterTheDeviceOnceInTheirLanguageAndHomeReadsIt() {
        val splash = launch(SplashActivity::class.java, launcher())
        // Waits until the first-run Arabic choice is stored before pressing English, so the
        // registrations arrive in a known order.
        idleUntil("the first run") { MyApplication.mShared.getInt("language", 0) == 1 }
        splash.findViewById<Button>(R.id.btEnglish).performClick()
        val home = next()
        idleUntil("two registrations") { callsTo("AddDevice").size == 2 }
        assertEquals(listOf("ar", "en"), callsTo("AddDevice").map { it["Lang"] })
        assertEquals(2, MyApplication.mShared.getInt("language", 0))
        val tile = firstTile(home)
        assertEquals("Electronic Gate", tile.text.toString())
        assertSame(Typeface.DEFAULT, tile.typeface)
        splash.findViewById<Button>(R.id.btArabic).performClick()
        idleUntil("the Arabic registration") { callsTo("AddDevice").size >= 3 }
        // Waits on real time and then idles the looper, so a late extra AddDevice would be
        // counted; the assert requires exactly three.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ar", "en", "ar"), callsTo("AddDevice").map { it["Lang"] })
    }

    @Test
    fun startGoesHomeWhenTheConfigurationOrTheRegistrationFails() {
        // Configuration fails with status 500 and AddDevice answers non-numeric text; start must
        // still go home after exactly one registration attempt.
        service.override("GetMobileConfiguration", 500, "down")
        service.override("AddDevice", 200, "busy")
        launch(SplashActivity::class.java, launcher())
        assertEquals(HomepageActivity::class.java.name, nextIntent().component!!.className)
        assertEquals(1, callsTo("AddDevice").size)
    }

    @Test
    fun newerVersionOffersUpdateWithCancelGoingOnOrForcedToTheStore() {
        // The server reports version 28, which checkVersion rates 1, meaning newer than the
        // installed build.
        service.setConfig("AndroidVersion", "28")
        // With a notificationId extra, Cancel must lead to the notification detail screen instead
        // of home.
        launch(SplashActivity::class.java, launcher().putExtra("notificationId", 5))
        idleUntil("the update dialog") { ShadowDialog.getLatestDialog() != null }
        assertTrue(dialogText(), dialogText().contains("A new version of the app is available. Please update it. | Cancel | Update"))
        tap(android.R.id.button2)
        assertEquals(NotificationInsideActivity::class.java.name, nextIntent().component!!.className)
        assertEquals(1, callsTo("AddDevice").size)

        service.setConfig("Android Force Update", "true")
        val optional = ShadowDialog.getLatestDialog()
        launch(SplashActivity::class.java, launcher())
        // Compared by identity, because getLatestDialog keeps returning the optional dialog until
        // a new one is shown.
        idleUntil("the forced dialog") { ShadowDialog.getLatestDialog() !== optional }
        assertFalse(dialogText(), dialogText().contains("Cancel"))
        // The forced dialog has no Cancel and cannot be dismissed; its button opens a market:
        // details link for the app's package.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        tap(android.R.id.button2)
        assertEquals("market://details?id=com.renronor.mol", nextIntent().dataString)
    }

    @Test
    fun checkVersionTellsWhetherTheServerVersionIsNewer() {
        val home = launch(HomepageActivity::class.java)
        // checkVersion gives 1 for a server version above 27, 0 for 27 or lower, and -1 for null.
        assertEquals(listOf(1, 0, 0, -1), listOf(28, 27, 26, null).map { Actions.checkVersion(home, it) })
    }
}
