/*
 * Signs a user in by checking that both fields are filled and posting the credentials to the
 * server. A non-zero user id in the reply means success: the user is kept in MyApplication and
 * saved through its preferences editor, and then ProfileActivity opens as the only activity in the
 * task. The canClick flag stops repeated taps from sending a second request or opening a screen
 * twice. Handlers clear it when work starts, and it is set again after a failure, a rejected login
 * or onResume. Back always replaces the task with HomepageActivity.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.wtf
import org.json.JSONObject

@Suppress("DEPRECATION")
class LoginActivity : AppCompatActivity() {
    /**
     * Set once onCreate runs and passed to Actions.checkLanguage on every resume.
     */
    private var started = false
    /**
     * Shared by the sign-in button and both links, so a pending request also blocks navigation.
     */
    private var canClick = true

    init {
        // Runs when the activity is constructed, before onCreate inflates any layout.
        LocaleUtils.updateConfig(this)
    }

    private fun initialize() {
        findViewById<Button>(R.id.btSignIn).setOnClickListener {
            // The both-empty case is tested first so it gets its own message; for example, only a
            // blank password falls through to password_error.
            if (findViewById<EditText>(R.id.etUsername).text.isEmpty() && findViewById<EditText>(R.id.etPassword).text.isEmpty()) {

                Actions.createDialog(this, resources.getString(R.string.login_error))

            } else if (findViewById<EditText>(R.id.etUsername).text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.username_error))
            } else if (findViewById<EditText>(R.id.etPassword).text.isEmpty()) {
                Actions.createDialog(this, resources.getString(R.string.password_error))
            } else {
                // Checked only after validation, so the empty-field dialogs still appear while a
                // request is in flight.
                if (!canClick) return@setOnClickListener
                loginUser()
            }
        }
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            if (!canClick) return@setOnClickListener
            // Cleared before starting the screen so a double tap cannot launch it twice; onResume
            // restores it on return.
            canClick = false
            startActivity(Intent(this, SignUpActivity::class.java))
        }
        findViewById<TextView>(R.id.tvNewPassword).setOnClickListener {
            if (!canClick) return@setOnClickListener
            canClick = false
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        // The Arabic language gets the droidBold face and any other language gets the platform
        // bold default.
        findViewById<TextView>(R.id.tvTitle).typeface =
            if (MyApplication.language == MyApplication.ARABIC) {
                MyApplication.droidBold
            } else {
                Typeface.DEFAULT_BOLD
            }
    }

    private fun loginUser() {
        // Stays false until the callback below reports failure, a rejected login or leaves the
        // screen.
        canClick = false
        val params = listOf(
            "username" to findViewById<EditText>(R.id.etUsername).text.toString(),
            "passowrd" to findViewById<EditText>(R.id.etPassword).text.toString()

        )
        Fuel.post(MyApplication.URL + "/SRV_MOL_ValidaeLoginUser", params)
            .responseJson { _, _, result ->

                when (result) {
                    is Result.Failure -> {
                        val ex = result.getException()
                        // A network or parse failure is only logged and no dialog appears, but the
                        // flag is reset so the user can retry.
                        wtf(this, "ex " + ex.message)
                        canClick = true
                        return@responseJson
                    }
                    is Result.Success -> {
                        val response: JSONObject = result.get().obj()
                        val item = GlobalFunctions.GetUserItem(response)
                        // GetUserItem returning id 0 is treated as rejected credentials.
                        if (item.id == 0) {
                            canClick = true
                            Actions.createDialog(this, resources.getString(R.string.user_login_error))
                        } else {
                            MyApplication.user = item
                            // Each apply() writes asynchronously; the whole item is also stored as
                            // Gson JSON under "user".
                            MyApplication.editor.putString("MobileNumber", item.mobile).apply()
                            MyApplication.editor.putInt("userId", item.id).apply()
                            MyApplication.editor.putBoolean("isLogged", true).apply()
                            val userJson = Gson().toJson(item)
                            MyApplication.editor.putString("user", userJson).apply()

                            // The token arrives asynchronously, and its listener runs after
                            // finishAffinity has already been called below.
                            FirebaseMessaging.getInstance().token
                                .addOnCompleteListener(OnCompleteListener { task ->
                                    if (!task.isSuccessful) {
                                        // A token failure is only logged; the login itself still
                                        // completes.
                                        Log.w(
                                            "firebase_messaging",
                                            "Fetching FCM registration token failed",
                                            task.exception
                                        )
                                        return@OnCompleteListener
                                    }

                                    // Get new FCM registration token
                                    val token = task.result!!

                                    Actions.addDevice(this, token)
                                    Log.wtf("token1", "token is $token")
                                })
                            // Clears every activity in this task first, so ProfileActivity starts
                            // without LoginActivity beneath it.
                            finishAffinity()
                            startActivity(Intent(this, ProfileActivity::class.java))
                        }


                    }
                }
            }
    }

    /**
     * Target for a click handler declared in the layout; it shares the override's behaviour.
     */
    fun back(v: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Back never returns to the previous screen; the task is rebuilt with HomepageActivity.
        finishAffinity()
        startActivity(Intent(this, HomepageActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        // Set before initialize so the first onResume already reports a started activity.
        started = true
        initialize()
        Actions.footerSetup(this)
        Actions.overrideFonts(this, findViewById<LinearLayout>(R.id.rootLayout))

    }

    override fun onResume() {
        super.onResume()
        // Re-enables taps when the user comes back from a screen opened by one of the links.
        canClick = true
        Actions.checkLanguage(this, started)
    }
}
