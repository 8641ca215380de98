/*
 * Runs the screen where the user enters a 4-digit SMS verification code for a mobile number.
 * onCreate reads the MobileNumber, username and password extras. It then calls initialize, which
 * wires the code field and buttons and starts a 60-second countdown that keeps Resend disabled. A
 * complete code is posted to ValidateMobileUser. A non-"0" reply is stored as the user id and
 * chains into loginUser, which saves the returned user into MyApplication and its preferences
 * editor, registers the Firebase token and opens ProfileActivity on a cleared task.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.UserRequest
import kotlinx.android.synthetic.main.activity_validation.*

class ValidationActivity : AppCompatActivity() {

    // Countdown length shared by the first timer and every resend: 60000 ms shows as 01:00.
    var maxTimeInMilliseconds: Long = 60000
    var started = false
    private val allUserRequests = ArrayList<UserRequest>()
    var mobileNumber = ""
    // Holds the most recently started countdown so onDestroy can cancel it; each startTimer call
    // overwrites it.
    private var timer: CountDownTimer? = null
    var username = ""
    var password = ""

    // Takes a View parameter only to match the click-handler signature, and simply delegates to
    // onBackPressed.
    fun back(v: View) {
        onBackPressed()
    }


    // Uses the synthetic view references, so it must run after setContentView, as onCreate does.
    private fun initialize() {
        // Submit automatically once the full 4-digit code is entered
        pvCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Checks for exactly 4 characters on every edit, so deleting and retyping the last
                // digit submits again.
                if (s.length == 4) {
                    btSubmit.performClick()

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }
        })
        // Fewer than 4 characters only shows the verif_code_error dialog. Otherwise the keyboard
        // is closed, with any failure caught so it cannot block the request, and
        // validateMobileUser is called.
        btSubmit.setOnClickListener {
            if (pvCode.text.toString().length < 4) {
                try {
                    Actions.createDialog(this@ValidationActivity, this@ValidationActivity.resources
                            .getString(R.string.verif_code_error))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                try {
                    Actions.closeKeyboard(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                wtf(this, "mobile number " + mobileNumber)
                validateMobileUser()
            }
        }
        showView(tvCount);
        showView(tvCode);
        showView(btResend);
        btResend.setOnClickListener {
            // Greys and disables the button at once, then restarts the countdown, which re-enables
            // it only in onFinish.
            btResend.setEnabled(false);
            btResend.setBackground(ContextCompat.getDrawable(this, R.drawable.gray_button_bg))
            startTimer(maxTimeInMilliseconds, 1000);
            sendSms()
        }

        // Starts the first countdown when the screen opens, so Resend is unavailable for the first
        // minute.
        startTimer(maxTimeInMilliseconds, 1000)
    }

    init {
        // Kotlin init runs during construction, so the locale configuration is applied before
        // onCreate inflates any resources.
        LocaleUtils.updateConfig(this)
    }

    fun twoDigits(number: Long): String {
        // Pads 0 to 9 with a leading zero, for example 5 gives "05" and 12 gives "12".
        return if (number <= 9) "0$number" else number.toString()
    }

    private fun loginUser() {

        // Posts the username and password taken from the intent extras, as form fields under the
        // keys shown.
        Fuel.post(MyApplication.URL + "/SRV_MOL_ValidaeLoginUser", listOf("username" to username, "passowrd" to password))
                .responseJson { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException()
                            wtf(this, "ex " + ex.message)


                        }
                        is Result.Success -> {
                            val data = result.get().obj()

                            val user = GlobalFunctions.GetUserItem(data)
                            // An id of 0 is treated as no user: nothing is saved, no message is
                            // shown, and the screen stays open.
                            if (user.id != 0) {

                                MyApplication.user = user
                                // Persists the id, mobile, the isLogged flag and a Gson JSON copy
                                // of the whole user under "user".
                                MyApplication.editor.putInt("userId", user.id).apply()
                                MyApplication.editor.putString("MobileNumber", user.mobile).apply()
                                MyApplication.editor.putBoolean("isLogged", true).apply()
                                val json = Gson().toJson(user)
                                MyApplication.editor.putString("user", json).apply()

                                val instance = FirebaseMessaging.getInstance()
                                // The token arrives asynchronously, so this listener can run after
                                // finishAffinity below has already closed the activity.
                                instance.token.addOnCompleteListener { task ->
                                    if (!task.isSuccessful) {
                                        Log.w("firebase_messaging", "Fetching FCM registration token failed", task.exception)
                                        return@addOnCompleteListener
                                    }
                                    val token = task.result ?: throw NullPointerException()
                                    Actions.addDevice(this,token )
                                    Log.wtf("token1","token received")

                                }
                                // Closes this activity and those beneath it in the task before
                                // ProfileActivity starts, so Back cannot return here.
                                finishAffinity()
                                startActivity(Intent(this, ProfileActivity::class.java))
                            }
                        }
                    }
                }

    }

    private fun sendSms() {

        // Sends the current MyApplication.userId. The plain-string reply "0" leaves everything
        // unchanged, and any other reply is parsed as the new user id and saved.
        Fuel.post(MyApplication.URL + "/MOB_SendSMS", listOf("UserId" to MyApplication.userId))
                .responseString { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException()
                            wtf(this, "ex " + ex.message)


                        }
                        is Result.Success -> {
                            val data = result.get()
                            if (!data.equals("0")) {
                                MyApplication.userId = data.toInt()
                                MyApplication.editor.putInt("userId", MyApplication.userId).apply()

                            }
                        }
                    }
                }

    }

    private fun validateMobileUser() {
        // Sends the typed code together with mobileNumber. The reply "0" means rejection and shows
        // the validation_error dialog. Any other reply is the user id, which is saved with
        // isRegistered and MobileNumber before loginUser runs, so login only follows a successful
        // validation.
        Fuel.post(MyApplication.URL + "/ValidateMobileUser", listOf("validationCode" to pvCode.text.toString(), "MobileNumber" to mobileNumber))
                .responseString { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException()
                            wtf(this, "ex " + ex.message)


                        }
                        is Result.Success -> {
                            val data = result.get()
                            if (!data.equals("0")) {
                                MyApplication.userId = data.toInt()
                                MyApplication.editor.putInt("userId", MyApplication.userId).apply()
                                MyApplication.editor.putBoolean("isRegistered", true).apply()
                                MyApplication.editor.putString("MobileNumber", mobileNumber).apply()
                                loginUser()

                            } else {
                                Actions.createDialog(this, resources.getString(R.string.validation_error));

                            }
                        }
                    }
                }

    }


    // setContentView must come before initialize and overrideFonts, because both use the inflated
    // views.
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validation)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        try {
            // A missing extras bundle or a missing key throws from the !!. The catch then falls
            // back to an empty string, so each of the three fields is handled on its own.
            mobileNumber = intent.extras!!.getString("MobileNumber")!!
        } catch (e: Exception) {
            e.printStackTrace()
            mobileNumber = ""
        }
        try {
            username = intent.extras!!.getString("username")!!
        } catch (e: Exception) {
            e.printStackTrace()
            username = ""
        }
        try {
            password = intent.extras!!.getString("password")!!
        } catch (e: Exception) {
            e.printStackTrace()
            password = ""
        }
        initialize()
        Actions.footerSetup(this)
        val rootLayout = findViewById<FrameLayout>(R.id.rootLayout)
        Actions.overrideFonts(this, rootLayout)
    }

    override fun onDestroy() {
        // Stops the ticks so they no longer update views of a destroyed activity.
        timer?.cancel()
        super.onDestroy()
    }

    // Disables Resend first, then starts a CountDownTimer that calls onTick every tick
    // milliseconds until finish milliseconds have passed.
    fun startTimer(finish: Long, tick: Long) {

        btResend.setEnabled(false);
        btResend.setBackground(ContextCompat.getDrawable(this, R.drawable.gray_button_bg))

        timer = object : CountDownTimer(finish, tick) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value: 75000 ms gives 75 s, which is 1 minute 15
                // seconds and shows "01:15", while 59999 ms shows "00:59".
                val totalSeconds = millisUntilFinished / 1000

                val minutes = totalSeconds / 60
                val seconds = totalSeconds % 60

                val minuteString = twoDigits(minutes)
                val secondsString = twoDigits(seconds)

                try {

                    tvCount.setText("$minuteString:$secondsString")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Each step sits in its own try, so one failing view call does not stop the display
            // from resetting to 00:00 or Resend from coming back with the normal background and
            // white text.
            override fun onFinish() {
                try {

                    tvCount.setText("00:00")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    btResend.setEnabled(true);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    btResend.setBackground(ContextCompat.getDrawable(this@ValidationActivity, R.drawable.button_bg))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {

                    btResend.setTextColor(ContextCompat.getColor(this@ValidationActivity, R.color.white));
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                try {
                    cancel();
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }.start()

    }
}
