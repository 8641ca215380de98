/*
 * Feeds RemoteMessages straight to MyFirebaseMessagingService and reads what it posts through the
 * shadow NotificationManager. The first test follows one push from the posted notification and its
 * read mark to the details screen opened by the notification's tap intent. The second checks that
 * the settings switch, stored as notificationsEnabled, suppresses both posting and marking read.
 */
package com.renronor.mol

import android.app.Notification
import android.app.NotificationManager
import android.widget.Switch
import com.google.firebase.messaging.RemoteMessage
import com.renronor.mol.activities.NotificationInsideActivity
import com.renronor.mol.activities.SettingsActivity
import com.renronor.mol.activities.SplashActivity
import com.renronor.mol.firebase.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTestBase() {
    /**
     * Each push sets up a fresh service instance and delivers a data message with the keys Id and
     * message.
     */
    private fun push(id: String, message: String) =
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf("Id" to id, "message" to message)))

    /**
     * Returns the text of every posted notification.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }

    @Test
    fun pushPostsANotificationMarksItReadAndItsTapOpensTheDetails() {
        push("5", "Your request 1002 is being processed")
        assertEquals(listOf("Your request 1002 is being processed"), posted())
        idleUntil("marked read") { callsTo("setNotificationAsRead").isNotEmpty() }
        assertEquals("5", callsTo("setNotificationAsRead").single()["NotificationID"])
        // savedIntent is the intent wrapped in the notification's PendingIntent. It is launched on
        // SplashActivity, and the next screen must be the details.
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications[0].contentIntent).savedIntent
        launch(SplashActivity::class.java, tap)
        val details = next()
        assertTrue(details is NotificationInsideActivity)
        // The date appears only once the details reply has loaded, so the test waits for it.
        idleUntil("the details") { screenTexts(details).contains("2024-05-02 09:00:00") }
        // The details screen must show the text from the details reply, not just the pushed
        // message.
        assertTrue(screenTexts(details).contains("طلبك 1002 قيد المعالجة / Your request 1002 is being processed"))
        assertEquals("5", callsTo("Srv_MOL_GetNotificationDetails").single()["NotificationID"])
    }

    @Test
    fun noNotificationWhileSwitchedOffInSettings() {
        val switch = launch(SettingsActivity::class.java).findViewById<Switch>(R.id.switchNot)
        assertTrue(switch.isChecked)
        switch.performClick()
        // Switching off stores 0; the default of 1 is used only here for the read.
        assertEquals(0, MyApplication.mShared.getInt("notificationsEnabled", 1))
        // Push 4 arrives while notifications are off. The assertions below show that only push 3
        // was posted and marked read.
        push("4", "Complete your sign-up")
        switch.performClick()
        push("3", "New working hours")
        idleUntil("marked read") { callsTo("setNotificationAsRead").isNotEmpty() }
        assertEquals(listOf("New working hours"), posted())
        assertEquals(listOf("3"), callsTo("setNotificationAsRead").map { it["NotificationID"] })
    }
}
