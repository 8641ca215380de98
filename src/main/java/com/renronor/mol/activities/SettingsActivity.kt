/*
 * Settings screen where the user picks Arabic or English and turns notifications on or off, with
 * both choices stored through MyApplication's shared preferences. onCreate loads the layout and
 * sets the locale, then fills the controls from stored values in initialize, and only after that
 * attaches listeners in setListeners, so restoring saved state does not open the language dialog.
 * Checking a language radio button goes through onCheckedChanged into restartDialog. That dialog
 * either saves the language and relaunches the app, or re-checks the buttons to match the current
 * language. Back navigation clears the task and opens HomepageActivity.
 */
package com.renronor.mol.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.setCustomChecked

import java.util.Locale

class SettingsActivity : AppCompatActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the last notifications flag written to preferences, 1 for on and 0 for off.
     */
    private var enabled = 0
    /**
     * Set true in onCreate and passed to Actions.checkLanguage on every onResume.
     */
    private var started = false

    init {
        LocaleUtils.updateConfig(this)
    }

    private fun initialize() {
        // Any language value other than ARABIC checks the English button, so English is the
        // fallback.
        if (MyApplication.language == MyApplication.ARABIC) {
            val ar = findViewById<RadioButton>(R.id.rbArabic)
            ar.isChecked = true
        } else {
            val en = findViewById<RadioButton>(R.id.rbEnglish)
            en.isChecked = true
        }

        val notificationsSwitch = findViewById<Switch>(R.id.switchNot)

        // A missing key defaults to 1, so notifications show as enabled until the user turns them
        // off.
        notificationsSwitch.isChecked = MyApplication.mShared.getInt("notificationsEnabled", 1) == 1

        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        val version = Actions.getReleaseVersion(this)
        tvVersion.text = version
    }

    private fun restartDialog(language: Int) {
        // English uses the system default font and any other language uses droidRegular, for both
        // the message and the buttons.
        var typeface = if (MyApplication.language == MyApplication.ENGLISH) Typeface.DEFAULT else MyApplication.droidRegular
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialoglayout = inflater.inflate(R.layout.item_dialog, null)
        val message = dialoglayout.findViewById<TextView>(R.id.dialogMsg)
        message.text = resources.getString(R.string.change_language_message)

        builder.setTitle(resources.getString(R.string.change_language))
        message.typeface = typeface
        builder.setView(dialoglayout)
                .setPositiveButton(resources.getString(R.string.update_ok)) { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                    // Confirming updates the in-memory language and persists it under "language".
                    // It then sets the locale and clears the task with finishAffinity, and
                    // restarts from the package's launch intent so every screen is rebuilt in the
                    // new language.
                    MyApplication.language = language

                    Actions.setLocal(this)
                    MyApplication.editor.putInt("language", language).apply()
                    val locale = if (language == MyApplication.ARABIC) Locale("ar") else Locale("en")
                    LocaleUtils.setLocale(locale)
                    LocaleUtils.updateConfig(this.application, resources.configuration)
                    finishAffinity()
                    // Relaunch the app so the new language takes effect everywhere
                    var i = baseContext.packageManager
                            .getLaunchIntentForPackage(baseContext.packageName)
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)

                }
                .setNegativeButton(resources.getString(R.string.update_cancel)) { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()
                    // Cancel puts the radio buttons back to MyApplication.language, which is still
                    // unchanged. For example, with ARABIC stored, a tap on English is undone by
                    // checking Arabic and unchecking English.
                    if (MyApplication.language == MyApplication.ARABIC) {
                        val ar = findViewById<RadioButton>(R.id.rbArabic)
                        ar.setCustomChecked(true, this)
                        val en = findViewById<RadioButton>(R.id.rbEnglish)
                        en.setCustomChecked(false, this)
                    } else {
                        val ar = findViewById<RadioButton>(R.id.rbArabic)
                        ar.setCustomChecked(false, this)
                        val en = findViewById<RadioButton>(R.id.rbEnglish)
                        en.setCustomChecked(true, this)
                    }
                }

        val dialog = builder.create()
        // The buttons are styled in the show listener because getButton returns them only once the
        // dialog is shown.
        dialog.setOnShowListener {

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
                    this, R.color.colorPrimary
            ))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(
                this, R.color.colorPrimary
            ));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).transformationMethod = null;
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false;

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(
                this, R.color.colorPrimary
            ));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(
                this, R.color.colorPrimary
            ));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).transformationMethod = null;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false;
        }
        // Not cancelable, so the user must press confirm or cancel, and each of those keeps the
        // radio buttons in step with the stored language.
        dialog.setCancelable(false)
        dialog.show()
        // button1 and button2 are the platform ids of the positive and negative buttons, and they
        // can be looked up only after show() has built the view.
        val positive = dialog.findViewById<Button>(android.R.id.button1)
        val negative = dialog.findViewById<Button>(android.R.id.button2)
        positive.typeface = typeface
        negative.typeface = typeface
    }

    private fun setListeners() {
        val notificationsSwitch = findViewById<Switch>(R.id.switchNot)
        // Each toggle writes the flag at once, and apply saves it asynchronously.
        notificationsSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean
            ->
            if (isChecked) {
                enabled = 1
                MyApplication.editor.putInt("notificationsEnabled", enabled).apply()

            } else {
                enabled = 0
                MyApplication.editor.putInt("notificationsEnabled", enabled).apply()
            }
        }

        val rbAr = findViewById<RadioButton>(R.id.rbArabic)
        // The activity itself handles both language buttons through onCheckedChanged.
        rbAr.setOnCheckedChangeListener(this)

        val rbEn = findViewById<RadioButton>(R.id.rbEnglish)
        rbEn.setOnCheckedChangeListener(this)
    }

    fun back(v: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // finishAffinity closes this task's activities before HomepageActivity starts, so going
        // back cannot return here.
        finishAffinity()
        startActivity(Intent(this, HomepageActivity::class.java))
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // When the selection moves, both buttons report a change, and unchecked events return
        // early so the dialog opens only once. For example, going from Arabic to English, rbArabic
        // reports false and returns, then rbEnglish reports true and gives ENGLISH.
        var selectedLanguage = 0

        when (buttonView!!.id) {
            R.id.rbArabic -> {
                if (isChecked) {
                    selectedLanguage = MyApplication.ARABIC
                } else return
            }
            R.id.rbEnglish -> {
                if (isChecked) {
                    selectedLanguage = MyApplication.ENGLISH
                } else return
            }
            else -> return
        }
        restartDialog(selectedLanguage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        Actions.handleCrashes(this)
        Actions.setLocal(this)
        started = true

        initialize()
        setListeners()
        Actions.footerSetup(this)
        val rootLayout = findViewById<RelativeLayout>(R.id.rootLayout)
        // Fonts are overridden last, after initialize and footerSetup have filled the views under
        // rootLayout.
        Actions.overrideFonts(this, rootLayout)
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }
}
