/*
 * A sign-up screen that either registers a new user or, when opened with the "fromProfile" extra,
 * shows the current user's details read-only. Registration is a chain of steps. Field checks run
 * on the register button, then a POST returns a new user id, then an FCM token fetch registers the
 * device. Last, an SMS request's reply sets the user id again and ValidationActivity opens with
 * the entered credentials. canClick stops repeat taps from starting a second chain, and each
 * failure branch and onResume set it back to true.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity() {

    // True only when the launching intent carries fromProfile set to true; assigned in initialize.
    private var fromProfile = false

    private var started = false

    // Cleared on the first fully valid tap; reset by every failure branch of the request chain and
    // by onResume, but not on success.
    private var canClick = true

    private fun initialize() {
        // A missing extra defaults to false; the !! relies on extras being non-null whenever
        // hasExtra reports the key.
        fromProfile = if (intent.hasExtra("fromProfile"))
            intent.extras!!.getBoolean("fromProfile")
        else false

        showView(top)
        showView(llFooter)

        // Profile mode hides the register button and the password rows and disables every input,
        // so the screen only displays stored data.
        if (fromProfile) {
            hideView(btRegister)
            hideView(tvPassword)
            hideView(rlPassword)
            hideView(rlcPassword)

            etFirstName.isEnabled = false
            etLastName.isEnabled = false
            etNumber.isEnabled = false
            etEmail.isEnabled = false
            etPassword.isEnabled = false
            etcPassword.isEnabled = false

            tvHeader.text = resources.getString(R.string.edit_account)

            // Prefilled from the in-memory MyApplication.user; the password fields stay empty.
            etFirstName.setText(MyApplication.user.firstName)
            etLastName.setText(MyApplication.user.lastName)
            etNumber.setText(MyApplication.user.mobile)
            etEmail.setText(MyApplication.user.email)
        }



        // Checks run in order and stop at the first failure with a single dialog; for example, an
        // empty first name is reported even when the email is also invalid.
        btRegister.setOnClickListener {
            if (etFirstName.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.first_name_error))
                return@setOnClickListener
            }

            if (etLastName.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.last_name_error))
                return@setOnClickListener
            }

            if (etNumber.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.phone_empty_error))
                return@setOnClickListener
            }

            if (etEmail.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.email_error))
                return@setOnClickListener
            }

            // The email is already known to be non-empty here, so only the pattern match can fail.
            if (!isValidEmail(etEmail.text.toString())) {
                Actions.createDialog(this, resources.getString(R.string.valid_email_error))
                return@setOnClickListener
            }

            if (etPassword.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.password_error))
                return@setOnClickListener
            }

            if (etcPassword.text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.password_cofirm_error))
                return@setOnClickListener
            }

            // Compared as strings because the two Editable objects are distinct and would not
            // compare by content.
            if (etcPassword.text.toString() != etPassword.text.toString()) {
                Actions.createDialog(this, resources.getString(R.string.password_error2))
                return@setOnClickListener
            }


            // Validation may repeat on every tap, but only one request chain starts until canClick
            // is reset.
            if (canClick) {
                canClick = false
                saveMobileRegisteredUser()
            }
        }

    }

    fun back(v: View) {
        onBackPressed()
    }

    // An empty string returns false without running the pattern.
    private fun isValidEmail(target: String): Boolean {
        return if (target.isEmpty()) false else Patterns.EMAIL_ADDRESS.matcher(target).matches()

    }

    // Posts the form as request parameters; a reply other than "0" is parsed with toInt as the new
    // user id.
    private fun saveMobileRegisteredUser() {
        Fuel.post(
            MyApplication.URL + "/SaveMobileregistersUser", listOf(
                "MobileNumber" to etNumber.text.toString(),
                "FirstName" to etFirstName.text.toString(),
                "LastName" to etLastName.text.toString(),
                "platformID" to "1",
                "Email" to etEmail.text.toString(),
                "Passowrd" to etPassword.text.toString()
            )
        ).responseString { _, _, result ->

            when (result) {
                is Result.Failure -> {
                    // On network failure the user sees a toast, the button is re-enabled and the
                    // exception message is logged.
                    val ex = result.getException()
                    Toast.makeText(
                        this,
                        resources.getString(R.string.erroroccured),
                        Toast.LENGTH_LONG
                    ).show()
                    canClick = true
                    wtf(
                        this,
                        "ex ${ex.message}"
                    )
                }
                is Result.Success -> {
                    val data = result.get()

                    // A reply of "0" means registration was refused and leads to the else branch.
                    if (data != "0") {
                        MyApplication.userId = data.toInt()
                        // The id is kept both in MyApplication and through MyApplication.editor
                        // under the key "userId".
                        MyApplication.editor.putInt("userId", MyApplication.userId).apply()

                        // sendSms is reached only from this listener, so the device is added with
                        // the token before the SMS request is made.
                        FirebaseMessaging.getInstance().token.addOnCompleteListener(
                            OnCompleteListener { task ->
                                if (!task.isSuccessful) {
                                    Log.w(
                                        "firebase_messaging",
                                        "Fetching FCM registration token failed",
                                        task.exception
                                    )
                                    // If the token fetch fails, the device is not added and no SMS
                                    // is sent; register can be tapped again.
                                    canClick = true
                                    return@OnCompleteListener
                                }

                                // Get new FCM registration token
                                val token = task.result!!

                                Actions.addDevice(this, token)
                                sendSms()

                                Log.wtf("token1", "token is $token")
                            }
                        )
                    } else {
                        canClick = true
                        Toast.makeText(
                            this,
                            resources.getString(R.string.erroroccured),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }

                }
            }
        }
    }

    // Sends the stored user id; the reply has its quotes stripped before parsing, so a body of
    // "42" in quotes becomes 42 and replaces the id saved at registration.
    private fun sendSms() {
        Fuel.post(MyApplication.URL + "/MOB_SendSMS", listOf("UserId" to MyApplication.userId))
            .responseString { _, _, result ->

                when (result) {
                    is Result.Failure -> {
                        val ex = result.getException()
                        wtf(
                            this,
                            "ex ${ex.message}"
                        )
                        // A failed SMS request lets the user tap register again, which repeats the
                        // whole registration.
                        canClick = true
                    }
                    is Result.Success -> {
                        val data = result.get()

                        if (data != "0") {
                            val userId = data.replace("\"", "")
                            MyApplication.userId = userId.toInt()
                            MyApplication.editor.putInt("userId", MyApplication.userId).apply()


                            // ValidationActivity receives the email as "username", the password
                            // and the mobile number.
                            startActivity(
                                Intent(this, ValidationActivity::class.java).putExtra("username", etEmail.text.toString())
                                    .putExtra("password", etPassword.text.toString()).putExtra("MobileNumber", etNumber.text.toString())
                            )
                        } else {
                            canClick = true
                            Toast.makeText(this, resources.getString(R.string.erroroccured), Toast.LENGTH_LONG).show()
                        }

                    }
                }
            }
    }

    // Locale and crash handling are set before initialize builds the form, and the footer and
    // fonts are set up after it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        Actions.setLocal(this)
        Actions.handleCrashes(this)

        // Set to true just before initialize runs.
        started = true
        initialize()
        Actions.footerSetup(this)

        Actions.overrideFonts(this, rootLayout)
    }

    // Runs when the screen returns, for example after backing out of ValidationActivity, because
    // the success path never resets canClick.
    override fun onResume() {
        canClick = true
        super.onResume()
    }

    // Runs at construction, before onCreate and before any view exists.
    init {
        LocaleUtils.updateConfig(this)
    }

}
