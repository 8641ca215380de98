/*
 * Covers sign-in and password recovery through the real login and forgot-password screens. Fields
 * are filled and buttons clicked, and outcomes are read from the latest dialog, the next started
 * intent, shared preferences and the calls recorded per service name. Within each test, the
 * failing attempts come before the successful one on the same screen instance. Replies that arrive
 * asynchronously are awaited with idleUntil, keyed on text expected in the dialog.
 */
package com.renronor.mol

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.renronor.mol.activities.ForgotPasswordActivity
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.LoginActivity
import com.renronor.mol.activities.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTestBase() {
    /**
     * Both fields are set on every call, so passing an empty string overwrites the previous
     * attempt's text and exercises the empty-field checks.
     */
    private fun signIn(login: LoginActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btSignIn).performClick()
    }

    /**
     * Used only for messages that follow a server reply; the empty-field messages are asserted
     * right away without waiting.
     */
    private fun waitDialog(text: String) = idleUntil("dialog $text") { dialogText().contains(text) }

    @Test
    fun loggedOutUserSignsInFromProfileTab() {
        launch(HomepageActivity::class.java).findViewById<ImageButton>(R.id.ibProfile).performClick()
        val login = next() as LoginActivity
        signIn(login, "", "")
        // Asserted immediately, so this message is expected to appear synchronously, before any
        // request could complete.
        assertTrue(dialogText().contains("Please enter your username and password"))
        signIn(login, "user@example.com", "wrong")
        waitDialog("Incorrect username or password")
        signIn(login, "user@example.com", "secret1")
        // On success the next intent must open ProfileActivity, and the login flag, mobile number
        // and first name must already be stored.
        assertEquals(ProfileActivity::class.java.name, nextIntent().component!!.className)
        assertTrue(MyApplication.mShared.getBoolean("isLogged", false))
        assertEquals("70123456", MyApplication.mShared.getString("MobileNumber", ""))
        assertEquals("Rami", MyApplication.user.firstName)
        // Device registration is awaited separately because it finishes after the profile screen
        // is requested; it must carry user id 1.
        idleUntil("the device registered") { callsTo("AddDevice").isNotEmpty() }
        assertEquals("1", callsTo("AddDevice").last()["MobileRegisteredUserId"])
    }

    @Test
    fun eitherFieldEmptyShowsErrorAndSendsNothing() {
        val login = launch(LoginActivity::class.java)
        signIn(login, "user@example.com", "")
        assertTrue(dialogText().contains("Please enter your password"))
        // Clears the latest dialog so the second message check cannot pass on the first dialog's
        // text.
        ShadowDialog.reset()
        signIn(login, "", "secret1")
        assertTrue(dialogText().contains("Please enter your mobile number"))
        // Neither empty-field case may reach the login service.
        assertEquals(0, callsTo("SRV_MOL_ValidaeLoginUser").size)
    }

    @Test
    fun userGetsPasswordSentToMobileNumber() {
        launch(LoginActivity::class.java).findViewById<TextView>(R.id.tvNewPassword).performClick()
        val forgot = next() as ForgotPasswordActivity
        val number = forgot.findViewById<EditText>(R.id.etMobile)
        forgot.findViewById<Button>(R.id.btForgot).performClick()
        assertTrue(dialogText().contains("Please enter your mobile number"))
        number.setText("99999999")
        forgot.findViewById<Button>(R.id.btForgot).performClick()
        // The test expects the unknown number 99999999 to fail and the test user's number to
        // succeed, with the password then written to the service log as an SMS.
        waitDialog("The password could not be sent")
        number.setText("70123456")
        forgot.findViewById<Button>(R.id.btForgot).performClick()
        waitDialog("Your password has been sent to you by SMS")
        assertTrue(service.log.contains("SMS to 70123456: password secret1"))
    }

    @Test
    fun okAfterFailureKeepsTheScreenAndOkAfterSendingClosesIt() {
        val forgot = launch(ForgotPasswordActivity::class.java)
        // ok clicks the button the test treats as OK (the negative one), then drains the main
        // looper so any dismissal or finish triggered by the click has run before the caller
        // asserts.
        val ok = { (ShadowDialog.getLatestDialog() as android.app.AlertDialog).apply {
            getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle() } }
        forgot.findViewById<EditText>(R.id.etMobile).setText("99999999")
        forgot.findViewById<Button>(R.id.btForgot).performClick()
        waitDialog("The password could not be sent")
        // After a failure both must be false: the dialog is closed and the screen stays open for
        // another attempt.
        assertFalse(ok().isShowing || forgot.isFinishing)
        forgot.findViewById<EditText>(R.id.etMobile).setText("70123456")
        forgot.findViewById<Button>(R.id.btForgot).performClick()
        waitDialog("Your password has been sent")
        ok()
        // After a successful send, the same button finishes the forgot-password screen.
        assertTrue(forgot.isFinishing)
    }
}
