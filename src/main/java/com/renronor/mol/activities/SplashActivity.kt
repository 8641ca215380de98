/*
 * Shows the splash screen, checks the server configuration for a newer app version, registers this
 * device for push messages, then opens the next screen. Control flows from onCreate to
 * getMobileConfiguration. That either shows an update dialog or calls init. init fetches the
 * messaging token and passes it to addDevice, whose server answer leads to redirect. The language
 * buttons use the same token-to-addDevice path. isNotification and notificationId are set in init
 * from the launch intent and read later in redirect, so init must run before any redirect that
 * should honour a notification.
 */
package com.renronor.mol.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.widget.TextView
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
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.UserItem
import com.renronor.mol.models.UserRequest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_splash.*
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * True when no language has been stored yet. On that first run init sets Arabic as the app
     * language without waiting for a tap.
     */
    private var firstRun = false
    /**
     * Taken from the launch intent's "notificationId" extra, or 0 when there is none. redirect
     * forwards it as "ID".
     */
    private var notificationId = 0
    private var isNotification = false
    /**
     * Becomes true in onCreate and is passed to Actions.checkLanguage on every onResume.
     */
    private var started = false
    private val allUserRequests: ArrayList<UserRequest> = arrayListOf()

    /**
     * Starts the chain: a POST whose answer is a JSON array, turned into
     * MyApplication.mobileConfigurations by GetConfigurations. Every branch ends in either init or
     * one of the two update dialogs.
     */
    private fun getMobileConfiguration() {
        Fuel.post(MyApplication.URL + "/GetMobileConfiguration").responseJson { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    this@SplashActivity.wtf("ex " + ex.message)
                    // Without the configuration there is no update to offer: go on as usual.
                    init()
                }
                is Result.Success -> {
                    val data = result.get()
                    val json = data.array()
                    MyApplication.mobileConfigurations = GlobalFunctions.GetConfigurations(json)
                    // filter keeps map entries whose value name matches, then the result is
                    // indexed by the same text as key. If no entry has that key, !! throws. For
                    // example, a server value of "28" gives 28, which passes the check below. A
                    // non-numeric value makes toInt throw NumberFormatException.
                    Log.wtf("android_version", MyApplication.mobileConfigurations.filter { it.value.name == "AndroidVersion" }["AndroidVersion"]!!.value)
                    // A server version above 27 means an update is available
                    if (27 < (MyApplication.mobileConfigurations
                                    .filter { it.value.name == "AndroidVersion" }["AndroidVersion"]!!
                                    .value)
                                    .toInt()) {
                        // toBoolean is true only for "true" in any letter case. A value such as
                        // "1" or "yes" therefore leads to the dialog that can be skipped.
                        if (MyApplication.mobileConfigurations
                                        .filter { it.value.name == "Android Force Update" }["Android Force Update"]!!
                                        .value.toBoolean()) {
                            // The forced dialog never calls init(), so no FCM token is fetched
                            // and no device is registered; Cancel on the other one goes on to init().
                            onCreateDialogForPlayStore(this@SplashActivity)
                        } else {
                            onCreateDialogForPlayStoreNoForce(this@SplashActivity)
                        }
                    } else {
                        init()
                    }
                }
            }

        }

    }

    /**
     * Reads the launch intent, decides whether this is a first run, wires the language buttons and
     * then requests the messaging token. On first run the Arabic choice is saved and applied
     * before the token request starts.
     */
    private fun init() {
        if (intent.hasExtra("notificationId")) {
            isNotification = true
            notificationId = intent.extras!!.getInt("notificationId")
        } else {
            isNotification = false
            notificationId = 0
        }
        try {
            Log.wtf("notification_splash_id", notificationId.toString())
        } catch (e: Exception) {
        }
        firstRun = try {
            // The stored language equals INITIALLY either when the key is absent, since that is
            // the default, or when INITIALLY itself was stored. Both cases count as a first run.
            MyApplication.mShared.getInt("language", MyApplication.INITIALLY) == MyApplication.INITIALLY
        } catch (e: Exception) {
            e.printStackTrace()
            // If the stored value cannot be read, the run is treated as not the first, so no
            // language is forced.
            false
        }
        setListeners()
        if (firstRun) {
            // Disabled just as its click handler would do. addDevice turns both buttons back on
            // once the server answers, success or failure.
            btArabic.isEnabled = false
            MyApplication.language = MyApplication.ARABIC
            MyApplication.editor.putInt("language", MyApplication.language).apply()
            LocaleUtils.setLocale(Locale("ar"))
            LocaleUtils.updateConfig(application, baseContext.resources.configuration)
        }
        // The splash moves on from here: addDevice() calls redirect() after the server answers.
        // If the token fetch fails, the app goes on without registering the device.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("firebase_messaging", "Fetching FCM registration token failed", task.exception)
                // Opens the next screen without any device registration or deviceId update.
                redirect()
                return@addOnCompleteListener
            }
            val token = task.result!!
            addDevice(this@SplashActivity, token)
            Log.wtf("token1", "token is $token")
        }
    }

    /**
     * Builds the blocking update dialog. It has only one button, which opens the store, and the
     * dialog cannot be cancelled, so the splash never moves on from it.
     */
    private fun onCreateDialogForPlayStore(activity: Activity) {
        val factory = activity.layoutInflater
        val item = factory.inflate(R.layout.item_dialog, null)
        val msg = item.findViewById<TextView>(R.id.dialogMsg)
        msg.gravity = Gravity.CENTER
        msg.text = activity.resources.getString(R.string.update_message)

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.update_title))
        builder.setView(item)
                .setNegativeButton(activity.resources.getString(R.string.update_button)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    val appPackageName = activity.packageName
                    var storeIntent: Intent
                    // The market scheme is handled by an installed store app. If no app can open
                    // it, ActivityNotFoundException sends the same package id to the web store
                    // page instead. The splash is finished on both paths.
                    try {
                        storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                        activity.startActivity(storeIntent)
                        activity.finish()
                    } catch (anfe: ActivityNotFoundException) {
                        storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                        activity.startActivity(storeIntent)
                        activity.finish()
                    }
                }
        val b = builder.create()
        // Buttons are styled in the show listener because getButton returns them only once the
        // dialog has been shown.
        b.setOnShowListener {
            b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            // Clearing the transformation and turning off all caps keeps the button label exactly
            // as the string resource writes it.
            b.getButton(AlertDialog.BUTTON_NEGATIVE).transformationMethod = null
            b.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        }
        // Stops the back key and outside taps from dismissing the dialog without a choice.
        b.setCancelable(false)
        b.show()
    }

    /**
     * Builds the update dialog that can be skipped. The positive button opens the store just as
     * the blocking dialog does, and the negative button goes on to init.
     */
    private fun onCreateDialogForPlayStoreNoForce(activity: Activity) {
        val factory = activity.layoutInflater
        val item = factory.inflate(R.layout.item_dialog, null)
        val msg = item.findViewById<TextView>(R.id.dialogMsg)
        msg.gravity = Gravity.CENTER
        msg.text = activity.resources.getString(R.string.update_message)

        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.update_title))
        builder.setView(item)
                .setPositiveButton(activity.resources.getString(R.string.update_button)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    val appPackageName = activity.packageName
                    var storeIntent: Intent
                    try {
                        storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
                        activity.startActivity(storeIntent)
                        activity.finish()
                    } catch (anfe: ActivityNotFoundException) {
                        storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
                        activity.startActivity(storeIntent)
                        activity.finish()
                    }
                }
                .setNegativeButton(activity.resources.getString(R.string.update_cancel)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Skipping the update goes on as without one: the device is registered, then
                    // the next screen opens.
                    init()
                }
        val b = builder.create()
        b.setOnShowListener {
            b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            b.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            b.getButton(AlertDialog.BUTTON_NEGATIVE).transformationMethod = null
            b.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
            b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            b.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            b.getButton(AlertDialog.BUTTON_POSITIVE).transformationMethod = null
            b.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        }
        b.setCancelable(false)
        b.show()
    }

    /**
     * finish only marks the splash to close, so starting the next screen after it still works, and
     * Back will not return to the splash. A notification launch opens that notification's screen
     * with its id; any other launch opens the homepage.
     */
    private fun redirect() {
        finish()
        if (isNotification) {
            startActivity(Intent(this, NotificationInsideActivity::class.java).putExtra("ID", notificationId).putExtra("isNotification", isNotification))
        } else {
            startActivity(Intent(this, HomepageActivity::class.java))
        }
    }

    /**
     * Each button saves its language in shared preferences, applies the locale and then registers
     * the device. addDevice redirects when the server answers with success. If the token request
     * fails here, nothing else happens.
     */
    private fun setListeners() {
        btArabic.setOnClickListener {
            btArabic.isEnabled = false
            MyApplication.language = MyApplication.ARABIC
            MyApplication.editor.putInt("language", MyApplication.language).apply()
            LocaleUtils.setLocale(Locale("ar"))
            LocaleUtils.updateConfig(application, baseContext.resources.configuration)
            // A tap can start a second addDevice while the one started by init is still pending.
            // Each successful answer calls redirect.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("firebase_messaging", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                val token = task.result!!
                addDevice(this@SplashActivity, token)
                Log.wtf("token1", "token is $token")
            }

        }
        btEnglish.setOnClickListener {
            btEnglish.isEnabled = false
            MyApplication.language = MyApplication.ENGLISH
            MyApplication.editor.putInt("language", MyApplication.language).apply()
            LocaleUtils.setLocale(Locale("en"))
            LocaleUtils.updateConfig(application, baseContext.resources.configuration)
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("firebase_messaging", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                val token = task.result!!
                addDevice(this@SplashActivity, token)
                Log.wtf("token1", "token is $token")
            }
        }
    }

    /**
     * Gathers device details and posts them as form fields to /AddDevice. userId is read fresh
     * from shared preferences and is 0 when no user was stored.
     */
    fun addDevice(context: Context, token: String) {
        MyApplication.userId = MyApplication.mShared.getInt("userId", 0)
        // Locale.ENGLISH keeps the date digits Latin even when the app locale is Arabic, in
        // year/month/day order.
        val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH)
        val calendar = Calendar.getInstance()
        val manufacturer = Actions.getDeviceName()
        val version = Actions.getAndroidVersion()
        // The ANDROID_ID setting is the value sent in the "imei" field.
        val key = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val registrationDate = simpleDateFormat.format(calendar.time)
        val appVersion = Actions.getVersionNumber()
        // These four flags are fixed strings sent unchanged with every registration.
        val isProduction = "1"
        val deviceTypeId = "2"
        val userId = MyApplication.userId
        val generalNotifications = "1"
        val language = Actions.getLanguage(MyApplication.language)
        Log.wtf("user_id", userId.toString())
        Fuel.post(MyApplication.URL + "/AddDevice", listOf(
                "model" to manufacturer,
                "osVersion" to version,
                "deviceToken" to token,
                "deviceTypeId" to deviceTypeId,
                "imei" to key,
                "registrationDate" to registrationDate,
                "generalNotification" to generalNotifications,
                "appVersion" to appVersion,
                "isProduction" to isProduction,
                "MobileRegisteredUserId" to userId,
                "curUserId" to userId,
                "Lang" to language
        )).responseString { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    this@SplashActivity.wtf("exception: " + ex.message)
                    // A failed request re-enables the buttons but does not redirect. The splash
                    // stays open until a language tap retries addDevice.
                    btArabic.isEnabled = true
                    btEnglish.isEnabled = true
                }
                is Result.Success -> {
                    val data = result.get()
                    this@SplashActivity.wtf("data: " + data)
                    btArabic.isEnabled = true
                    btEnglish.isEnabled = true
                    try {
                        // JSONObject throws if the body is not a JSON object. The outer catch then
                        // redirects without storing a device id.
                        val json = JSONObject(data)
                        // getInt() throws if "Id" is missing or not numeric; the catch below then
                        // goes on without a stored device id.
                        val id = json.getInt("Id")
                        MyApplication.editor.putInt("deviceId", id).apply()
                        // A stored user is restored only when "isLogged" is true. Otherwise
                        // MyApplication.user is left as it was.
                        if (MyApplication.mShared.getBoolean("isLogged", false)) {
                            val gson = Gson()
                            val jsonString = MyApplication.mShared.getString("user", "")
                            try {
                                // Gson returns null for an empty string, so a missing "user" entry
                                // results in a null rather than an exception.
                                MyApplication.user = gson.fromJson(jsonString, UserItem::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // JSON that Gson cannot parse is replaced by an empty UserItem, so
                                // the app continues.
                                MyApplication.user = UserItem()
                            }
                        }
                        // Redirects only after deviceId and the user have been stored, so the next
                        // screen can read them.
                        redirect()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        redirect()
                    }
                }
            }
        }
    }

    /**
     * The layout must be set before the config request starts, because later steps touch btArabic
     * and btEnglish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        getMobileConfiguration()
    }

    /**
     * Runs while the activity is being constructed, before onCreate, so the locale config is
     * updated before any layout is inflated.
     */
    init {
        LocaleUtils.updateConfig(this)
    }

    override fun onResume() {
        super.onResume()
        // started is already true here on every resume, because onCreate always runs before
        // onResume.
        Actions.checkLanguage(this, started)
    }


}
