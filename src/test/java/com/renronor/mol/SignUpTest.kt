/*
 * Checks sign-up and phone validation through the app's screens against the local ministry
 * service. Each test reaches the sign-up form from the login screen and fills its six fields in
 * order through register. It then checks the intent the app sends, the parameters of the recorded
 * service calls, the dialog and toast texts, and the service log. lastCode reads the SMS
 * validation code from that log.
 */
package com.renronor.mol

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renronor.mol.activities.LoginActivity
import com.renronor.mol.activities.ProfileActivity
import com.renronor.mol.activities.SignUpActivity
import com.renronor.mol.activities.ValidationActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignUpTest : AppTestBase() {
    /**
     * The order must match the values passed to register: first name, last name, number, email,
     * password, confirmation.
     */
    private val fields = listOf(R.id.etFirstName, R.id.etLastName, R.id.etNumber, R.id.etEmail, R.id.etPassword, R.id.etcPassword)

    private fun openSignUp(): SignUpActivity {
        // The sign-up screen opens from the login screen's tvForgotPassword view, and next() is
        // expected to be that new activity.
        launch(LoginActivity::class.java).findViewById<TextView>(R.id.tvForgotPassword).performClick()
        return next() as SignUpActivity
    }

    private fun register(s: SignUpActivity, vararg values: String) {
        // zip stops at the shorter list, so passing fewer values leaves the later fields as they
        // were rather than clearing them.
        fields.zip(values).forEach { (id, v) -> s.findViewById<EditText>(id).setText(v) }
        s.findViewById<Button>(R.id.btRegister).performClick()
    }

    private val newUser = arrayOf("Maya", "Khoury", "76543210", "maya@example.com", "pass9", "pass9")

    /**
     * Takes the last four characters of the newest SMS line for this number; a line ending
     * "validation code 4821" gives "4821".
     */
    private fun lastCode() = service.log.last { it.startsWith("SMS to 76543210") }.takeLast(4)

    @Test
    fun userSignsUpAndIsSentToValidation() {
        register(openSignUp(), *newUser)
        val intent = nextIntent()
        assertEquals(ValidationActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("maya@example.com", "pass9", "76543210"), listOf("username", "password", "MobileNumber").map { intent.getStringExtra(it) })
        val saved = callsTo("SaveMobileregistersUser").single()
        assertEquals(listOf("76543210", "Maya", "Khoury", "maya@example.com", "pass9"), listOf("MobileNumber", "FirstName", "LastName", "Email", "Passowrd").map { saved[it] })
        // 3 is the id the sign-up call returned, one above the highest stored user id; the device
        // registration and the SMS request must both carry it.
        assertEquals("3", callsTo("AddDevice").single()["MobileRegisteredUserId"])
        assertEquals("3", callsTo("MOB_SendSMS").single()["UserId"])
    }

    @Test
    fun fieldsAreCheckedInOrderAndTakenEmailIsRefused() {
        val s = openSignUp()
        val errors = listOf("first name", "last name", "phone number", "your email", "valid email", "enter your password",
            "confirm your password", "do not match")
        val values = Array(6) { "" }
        val steps = listOf(0 to "Maya", 1 to "Khoury", 2 to "76543210", 3 to "maya@", 3 to "maya@example.com", 4 to "pass9", 5 to "pass8")
        // Round i submits after applying the first i steps, so each round fills in exactly the
        // field the previous error named. For example, round 4 has both names and the number
        // filled and the email "maya@", so it expects "valid email". Round 7 has a confirmation
        // that differs from the password, so it expects "do not match".
        errors.forEachIndexed { i, error ->
            if (i > 0) steps[i - 1].let { (field, value) -> values[field] = value }
            register(s, *values)
            assertTrue(error, dialogText().contains(error))
        }
        // None of the failed rounds may reach the service.
        assertEquals(0, callsTo("SaveMobileregistersUser").size)
        // The service answers 0 to a sign-up whose email or number is already stored; the test
        // expects the app's generic toast for it and no SMS request.
        register(s, "Maya", "Khoury", "76543210", "user@example.com", "pass9", "pass9")
        idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "An error occurred, please try again" }
        assertEquals(0, callsTo("MOB_SendSMS").size)
    }

    @Test
    fun refusedSmsShowsTheErrorAndRegisterCanBeTappedAgain() {
        // MOB_SendSMS now answers 0, the same reply the service gives for an unknown user, so the
        // app takes its failure path after a successful sign-up.
        service.override("MOB_SendSMS", 200, "0")
        val s = openSignUp()
        register(s, *newUser)
        idleUntil("the error") { ShadowToast.getTextOfLatestToast() == "An error occurred, please try again" }
        // Only the count of sign-up calls is checked; reaching 2 shows the register button still
        // works after the failure.
        register(s, *newUser)
        idleUntil("the second try") { callsTo("SaveMobileregistersUser").size == 2 }
    }

    @Test
    fun userValidatesWithResentCodeAfterCountdownAndIsLoggedIn() {
        register(openSignUp(), *newUser)
        val v = next() as ValidationActivity
        val resend = v.findViewById<Button>(R.id.btResend)
        // Resend stays disabled while the countdown runs; 60 seconds of main-looper time bring the
        // counter to 00:00 and enable it.
        assertFalse(resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("00:00", v.findViewById<TextView>(R.id.tvCount).text.toString())
        assertTrue(resend.isEnabled)
        resend.performClick()
        // The resend disables the button again and sends a second SMS. That SMS replaces the
        // stored code, so only the newest code from the log can validate.
        assertFalse(resend.isEnabled)
        idleUntil("the second SMS") { service.log.count { it.startsWith("SMS to 76543210") } == 2 }
        // Setting the text is enough to submit, with no button tap; the next intent must be the
        // profile screen.
        v.findViewById<EditText>(R.id.pvCode).setText(lastCode())
        assertEquals(ProfileActivity::class.java.name, nextIntent().component!!.className)
        assertEquals(mapOf("validationCode" to lastCode(), "MobileNumber" to "76543210"), callsTo("ValidateMobileUser").single())
        // Successful validation must also store isLogged and fill MyApplication.user with the
        // signed-up address.
        assertTrue(MyApplication.mShared.getBoolean("isLogged", false))
        assertEquals("maya@example.com", MyApplication.user.email)
    }

    @Test
    fun shortCodeIsRefusedAndWrongCodeShowsError() {
        val v = launch(ValidationActivity::class.java, Intent(app, ValidationActivity::class.java)
            .putExtra("username", "new@example.com").putExtra("password", "secret2").putExtra("MobileNumber", "71234567"))
        val code = v.findViewById<EditText>(R.id.pvCode)
        // Three digits are refused on submit with a dialog, and the service is not called.
        code.setText("123")
        v.findViewById<Button>(R.id.btSubmit).performClick()
        assertTrue(dialogText().contains("Please enter the 4-digit verification code"))
        assertEquals(0, callsTo("ValidateMobileUser").size)
        // Four digits are sent without a tap; a wrong code shows the incorrect-code dialog, and no
        // login call follows.
        code.setText("0000")
        idleUntil("the error") { dialogText().contains("The verification code is incorrect") }
        assertEquals(mapOf("validationCode" to "0000", "MobileNumber" to "71234567"), callsTo("ValidateMobileUser").single())
        assertEquals(0, callsTo("SRV_MOL_ValidaeLoginUser").size)
    }
}
