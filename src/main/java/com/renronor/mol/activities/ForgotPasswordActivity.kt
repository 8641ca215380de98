/*
 * Requests a forgotten password for a mobile number. Tapping the button checks that the field is
 * not empty, then posts the number to the server's MOB_ForgetPassword endpoint while a loading
 * overlay is shown. When the response arrives, the overlay is hidden and a non-cancellable dialog
 * appears. On failure, OK only dismisses the dialog so the user can try again; on success, OK
 * finishes the activity. The locale, crash, footer and font setup in onCreate follows the same
 * order as the other activities.
 */
package com.renronor.mol.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.wtf

class ForgotPasswordActivity : AppCompatActivity() {

    init {
        LocaleUtils.updateConfig(this)
    }

    // region Variables

    private var started = false

    //endregion

    // region Initialization

    private fun createDialog(c: Activity, message: String, finishOnOk: Boolean) {
        // If finishOnOk is true, OK closes the activity. If it is false, OK only dismisses the dialog so the
        // number can be retried. Because the dialog cannot be cancelled, OK is the only way out.
        val alertDialogBuilder = AlertDialog.Builder(c)
        // set dialog message
        alertDialogBuilder
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(c.getString(android.R.string.ok), object : DialogInterface.OnClickListener{
                // cancel closes only the dialog, while finish closes the whole activity behind it.
                override fun onClick(dialog: DialogInterface, id: Int) {
                    if (!finishOnOk)
                        dialog.cancel()
                    else finish()
                }

            })

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()

        // show it
        alertDialog.show()
    }

    /**
     * The loading overlay stays visible until the response callback hides it, and both outcomes
     * hide it.
     */
    private fun forgotPassword() {
        try {
            findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The endpoint path is appended to the base URL from MyApplication.
        val url = MyApplication.URL + "/MOB_ForgetPassword"

        val mobile = findViewById<EditText>(R.id.etMobile)

        // For a POST, Fuel sends this list as form parameters, so the server receives a single
        // MobileNumber field taken from the text box.
        Fuel.post(url, listOf("MobileNumber" to mobile.text.toString()))

            .responseString { request, response, result ->
                try {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Fuel reports network errors and non-2xx HTTP statuses as Result.Failure. Any
                // successful response counts as success without its body being inspected.
                when (result) {
                    is Result.Failure -> {
                        val ex = result.getException()
                        // Only the exception message is logged, and the user sees the generic
                        // failure text.
                        wtf("ex ${ex.message}")
                        createDialog(this, getString(R.string.forgot_fail), false)
                    }
                    is Result.Success -> {
                        val data = result.get()
                        createDialog(this, getString(R.string.passwordSent), true)
                        Log.wtf("result",data)
                    }
                }
            }
    }

    private fun initialize() {
        findViewById<Button>(R.id.btForgot).setOnClickListener {

            // Only emptiness is checked, so input made only of spaces is still sent to the server.
            if (findViewById<EditText>(R.id.etMobile).text.isEmpty())
                Actions.createDialog(this@ForgotPasswordActivity, resources.getString(R.string.username_error))
            else {
                forgotPassword()
            }
        }
    }
    //endregion

    // region Listeners

    fun back(v: View) {
        onBackPressed()
    }
    //endregion

    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        initialize()
        Actions.footerSetup(this)
        Actions.overrideFonts(this, findViewById<LinearLayout>(R.id.rootLayout))
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }

    // endregion
}
