/*
 * Stateless helpers shared by the app's activities, all held in a companion object. They post
 * device details to the server's AddDevice endpoint and store the returned id. They wire the
 * footer navigation, highlighting the current screen and clearing the task when the user switches
 * tabs. The rest cover snackbars, dialogs, the soft keyboard, locale and font switching, version
 * lookups, MD5 hashing and date parsing and formatting. Most helpers read global state from
 * MyApplication (user id, language, shared preferences and editor, base URL, page constants), so
 * that state must be ready before they are called. Network replies arrive later in Fuel callbacks
 * and are written back through MyApplication.editor.
 */
package com.renronor.mol.classes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.android.material.snackbar.Snackbar
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.activities.ContactUsActivity
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.LoginActivity
import com.renronor.mol.activities.MoreActivity
import com.renronor.mol.activities.ProfileActivity
import com.renronor.mol.activities.SettingsActivity
import com.renronor.mol.activities.WebPageActivity

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.text.Charsets

import org.json.JSONObject

class Actions {

    companion object {

        /**
         * Uppercases only the first character, so "phone x" becomes "Phone x". Input that already
         * starts with a capital is returned unchanged, and an empty string returns "".
         */
        private fun capitalize(model: String): String {
            if (model.count() == 0) {
                return ""
            }

            val first = model.first()
            return if (first.isUpperCase()) model else
                first.uppercaseChar().toString() + model.substring(1)
        }

        /**
         * A shared, reassignable formatter with day/month/year and 24-hour time, using the English
         * locale so digits and fields are not localized. Replacing it changes what
         * formatDateTimeString returns everywhere.
         */
        var dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)

        /**
         * Registers this device for the signed-in user. It first reloads userId from preferences
         * (0 when absent) into MyApplication.userId, so both MobileRegisteredUserId and curUserId
         * carry that value. The request is asynchronous, and the method returns before any reply.
         */
        fun addDevice(context: Context, token: String) {
            MyApplication.userId = MyApplication.mShared.getInt("userId", 0)
            val dateFormater = SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH)
            val calendar = Calendar.getInstance()

            val manufacturer = getDeviceName()
            val version = getAndroidVersion()
            val deviceTypeId = "2"
            // The secure ANDROID_ID setting, sent under the form key "imei".
            val imei = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // Only the date, as year/month/day, is sent; there is no time part.
            val registrationDate: String = dateFormater.format(calendar.time)

            val generalNotifications = "1"
            val appVersion = getVersionNumber()
            val isProduction = "1"
            val curId = MyApplication.userId
            val mobileRegisteredUserId = MyApplication.userId
            val language = getLanguage(MyApplication.language)

            // The fields go as a list of form pairs; Lang is "ar" or "en" from getLanguage, with
            // unknown or null values giving "en".
            Fuel.post(MyApplication.URL+ "/AddDevice", listOf("model" to manufacturer, "osVersion" to version, "deviceToken" to token, "deviceTypeId" to deviceTypeId,"imei" to imei,
                    "registrationDate" to registrationDate, "generalNotification" to generalNotifications, "appVersion" to appVersion, "isProduction" to isProduction ,"MobileRegisteredUserId" to mobileRegisteredUserId, "curUserId" to curId, "Lang" to language))
                    .responseString { _, _, result ->
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                wtf("exception: ${ex.message}")
                            }
                            is Result.Success -> {
                                val data = result.get()

                                wtf("data: $data")

                                // A body that is not JSON or has no integer "Id" throws here; the
                                // exception is printed and the stored deviceId keeps its previous
                                // value.
                                try {
                                    val jsonObj = JSONObject(data)

                                    val id = jsonObj.getInt("Id")
                                    MyApplication.editor.putInt("deviceId", id).apply()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
        }

        /**
         * Sends the same AddDevice request as addDevice but detaches the user: curUserId is empty
         * and MobileRegisteredUserId is "0". MyApplication.userId is left untouched. A successful
         * reply still overwrites the stored deviceId.
         */
        fun addDeviceLogout(context: Context, token: String) {
            val dateFormater = SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH)
            val calendar = Calendar.getInstance()

            val manufacturer = getDeviceName()
            val version = getAndroidVersion()
            val deviceTypeId = "2"
            val imei = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val registrationDate: String = dateFormater.format(calendar.time)

            val generalNotifications = "1"
            val appVersion = getVersionNumber()
            val isProduction = "1"
            val curId = ""
            val mobileRegisteredUserId = "0"
            val language = getLanguage(MyApplication.language)

            Fuel.post(MyApplication.URL+ "/AddDevice", listOf("model" to manufacturer, "osVersion" to version, "deviceToken" to token, "deviceTypeId" to deviceTypeId,"imei" to imei,
                    "registrationDate" to registrationDate, "generalNotification" to generalNotifications, "appVersion" to appVersion, "isProduction" to isProduction ,"MobileRegisteredUserId" to mobileRegisteredUserId, "curUserId" to curId, "Lang" to language))
                    .responseString { _, _, result ->
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                wtf("exception: ${ex.message}")
                            }
                            is Result.Success -> {
                                val data = result.get()

                                wtf("data: $data")

                                try {
                                    val jsonObj = JSONObject(data)

                                    val id = jsonObj.getInt("Id")
                                    MyApplication.editor.putInt("deviceId", id).apply()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
        }

        /**
         * Deletes every run of non-digits and parses what is left as epoch milliseconds, so
         * "/Date(1234567890)/" gives 1234567890. Digits after a sign or offset are joined on, so
         * "12+03" gives 1203. A string with no digits makes toLong throw NumberFormatException.
         * The Timestamp round trip returns the same number.
         */
        fun extractTimeStampLong(date: String): Long {
            val timeStampLong = date.replace(Regex("\\D+"), "").toLong()
            val timeStamp = Timestamp(timeStampLong)
            return timeStamp.time
        }

        /**
         * Needs the activity's layout to contain R.id.footer with all five buttons. The method
         * first styles the active tab according to the activity type, then installs the click
         * listeners. Each navigation calls finishAffinity before startActivity, so switching tabs
         * leaves only the new screen in the task.
         */
        fun footerSetup(activity: Activity) {
            val footer = activity.findViewById<FrameLayout>(R.id.footer)


            val settings = footer.findViewById<ImageButton>(R.id.ibSettings)
            val contactUs = footer.findViewById<ImageButton>(R.id.ibContactUs)
            val home = footer.findViewById<ImageButton>(R.id.ibHome)
            val profile = footer.findViewById<ImageButton>(R.id.ibProfile)
            val more = footer.findViewById<ImageButton>(R.id.ibMore)


            // On every screen except the homepage, the home button gets the black circle (the
            // homepage gets the red one). The button for the current screen is filled with
            // colorPrimary.
            if(activity is SettingsActivity){
                home.background = ContextCompat.getDrawable(activity, R.drawable.black_circular_layout)
                more.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }else if(activity is ContactUsActivity){
                home.background = ContextCompat.getDrawable(activity, R.drawable.black_circular_layout)
                contactUs.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }else if(activity is HomepageActivity){
                home.background = ContextCompat.getDrawable(activity, R.drawable.red_circular_layout)
            }else if(activity is ProfileActivity){
                home.background = ContextCompat.getDrawable(activity, R.drawable.black_circular_layout)
                profile.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }else if(activity is MoreActivity){
                // MoreActivity serves two pages, chosen by its "pageId" extra. NOTIFICATION
                // highlights the settings button and any other value highlights the more button.
                // The extras bundle must be present.
                home.background = ContextCompat.getDrawable(activity, R.drawable.black_circular_layout)
                val i = activity.intent
                val b = i.extras

                if(b!!.getInt("pageId") == MyApplication.NOTIFICATION) settings.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                else more.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))

            }else{
                home.background = ContextCompat.getDrawable(activity, R.drawable.black_circular_layout)
            }

            // Opens MoreActivity on the NOTIFICATION page. A click inside MoreActivity while it
            // already shows that page does nothing.
            settings.setOnClickListener{
                if(activity is MoreActivity){
                    val i = activity.intent
                    val b = i.extras

                    if(b!!.getInt("pageId") != MyApplication.NOTIFICATION){
                        activity.finishAffinity()

                        activity.startActivity(Intent(activity, MoreActivity::class.java).putExtra("pageId", MyApplication.NOTIFICATION))
                    }
                }else {
                    activity.finishAffinity()

                    activity.startActivity(Intent(activity, MoreActivity::class.java).putExtra("pageId", MyApplication.NOTIFICATION))
                }
            }

            // The contact screen is started with a "fromPage" extra of CONTACT_US. Clicking while
            // already on that screen does nothing.
            contactUs.setOnClickListener{
                if(activity !is ContactUsActivity){
                    activity.finishAffinity()

                    activity.startActivity(Intent(activity, ContactUsActivity::class.java).putExtra("fromPage", MyApplication.CONTACT_US))
                }
            }

            home.setOnClickListener{
                if(activity !is HomepageActivity){
                    activity.finishAffinity()

                    activity.startActivity(Intent(activity, HomepageActivity::class.java))
                }
            }

            profile.setOnClickListener{
                if(activity !is ProfileActivity){
                    activity.finishAffinity()

                    // Users not marked isLogged in preferences are sent to LoginActivity instead
                    // of the profile.
                    val cl = if(MyApplication.mShared.getBoolean("isLogged", false)) ProfileActivity::class.java else LoginActivity::class.java
                    activity.startActivity(Intent(activity, cl))
                }
            }

            // Inside MoreActivity this only switches from the NOTIFICATION page to the MORE page,
            // and is ignored when MORE is already shown. From any other screen it opens the MORE
            // page.
            more.setOnClickListener{
                if(activity is MoreActivity){
                    val i = activity.intent
                    val b = i.extras

                    if(b!!.getInt("pageId") == MyApplication.NOTIFICATION){
                        activity.finishAffinity()

                        activity.startActivity(Intent(activity, MoreActivity::class.java).putExtra("pageId", MyApplication.MORE))
                    }
                }else if(activity !is MoreActivity){
                        activity.finishAffinity()

                        activity.startActivity(Intent(activity, MoreActivity::class.java).putExtra("pageId", MyApplication.MORE))
                }
            }
        }

        /**
         * Formats with the shared dateTimeFormat, giving day/month/year hours:minutes:seconds.
         */
        fun formatDateTimeString(time: Date): String {
            return dateTimeFormat.format(time)
        }

        fun generateNetworkSnack(context: Context, view: View){
            Snackbar.make(view, context.getString(R.string.no_internet), Snackbar.LENGTH_LONG).show()
        }

        /**
         * The snackbar gets a colorPrimaryDark background and centered text in a font loaded from
         * the app assets on each call.
         */
        fun generateSnack(context: Context, view: View, message: String){
            val snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            val snackView = snack.view as Snackbar.SnackbarLayout
            snackView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            val snackText = snackView.findViewById<TextView>(R.id.snackbar_text)
            val font = Typeface.createFromAsset(context.assets, "ge_dinar_two.otf")
            snackText.typeface = font
            snackText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            snackText.gravity = Gravity.CENTER_HORIZONTAL
            snack.show()
        }

        /**
         * Produces "Android:<SDK_INT> (<RELEASE>)", joining the API level and the release name.
         */
        fun getAndroidVersion(): String {
            val release = Build.VERSION.RELEASE
            val apiVersion: Int = Build.VERSION.SDK_INT
            return "Android:$apiVersion ($release)"
        }

        /**
         * Avoids repeating the maker's name when the model already begins with it. Maker "acme"
         * with model "X1" gives "Acme X1"; maker "Acme" with model "Acme X1" gives "Acme X1". The
         * prefix check is case-sensitive.
         */
        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

        /**
         * Only the ARABIC constant maps to "ar"; ENGLISH, null and any other value give "en".
         */
        fun getLanguage(language: Int?): String{
            return when {
                language == MyApplication.ARABIC -> "ar"
                language == MyApplication.ENGLISH -> "en"
                else -> "en"
            }
        }

        /**
         * Hashes the UTF-8 bytes of the input with MD5 and returns 32 lowercase hex digits. If the
         * MD5 algorithm is unavailable it returns "".
         */
        fun getMD5(s: String): String {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(s.toByteArray(Charsets.UTF_8))
                val messageDigest = digest.digest()

                // Hex string, two lowercase digits per byte
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"
                    // rather than a sign-extended string. The loop then left-pads single digits,
                    // so 10 becomes "0a".
                    var h = Integer.toHexString(aMessageDigest.toInt() and 0xFF)
                    while (h.length < 2)
                        h = "0$h"
                    hexString.append(h)
                }
                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return ""
            }

        }

        /**
         * Produces "<app_name> App Version #<versionName>(<versionCode>)". If the package lookup
         * fails, the name stays "" and the code stays 0.
         */
        fun getReleaseVersion(context: Context): String{
            var version = ""
            var versionNumber = 0
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                version = pInfo.versionName
                versionNumber = pInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return "${context.resources.getString(R.string.app_name)} App Version #$version($versionNumber)"
        }

        /**
         * Reads the version code through the application instance, so no context is needed; it
         * returns -1 when the package is not found. addDevice sends this number as appVersion.
         */
        fun getVersionNumber(): Int{
            var versionCode = -1

            val packageManager = MyApplication.instance.packageManager
            val packageName = MyApplication.instance.packageName

            try {
                val info = packageManager.getPackageInfo(packageName, 0)
                versionCode = info.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return versionCode
        }

        /**
         * Makes MyExceptionHandler the process-wide default handler, but only outside debug
         * builds. Each call replaces the previous default for all threads.
         */
        fun handleCrashes(context: Activity){
            if (!MyApplication.isDebug)
                Thread.setDefaultUncaughtExceptionHandler(
                        MyExceptionHandler(context))
        }

        /**
         * Does nothing when no view has focus, because the window token comes from the focused
         * view.
         */
        fun hideKeyboard(context: Activity) {
            val view = context.currentFocus
            if (view != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        /**
         * From API level N it passes the legacy mode flag; older devices use the one-argument
         * overload, which is deprecated, hence the suppression.
         */
        @Suppress("DEPRECATION")
        fun htmlString(string: String): Spanned{
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY)
                else -> Html.fromHtml(string)
            }
        }

        /**
         * Returns true only when an active network exists and reports itself connected; no active
         * network returns false.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        /**
         * The extension runs from the last "." to the end, dot included. It is matched with
         * contains, so a URL ending in ".pdf?x=1" still counts as a document. Document URLs open
         * in WebPageActivity, wrapped in an online viewer URL and flagged with isPdf; other URLs
         * go to an ACTION_VIEW intent. A failure to start either activity is caught and logged.
         */
        fun openPdfFile(context: Context, pdfUrl: String) {
            val lastIndex: Int = pdfUrl.lastIndexOf(".")
            val extension = pdfUrl.substring(lastIndex)

            try {
                if(!extension.contains(".pdf") && !extension.contains(".doc") && !extension.contains(".rtf") && !extension.contains(".txt") && !extension.contains(".xls") && !extension.contains(".xlsx") &&
                        !extension.contains(".PDF") && !extension.contains(".DOC") && !extension.contains(".RTF") && !extension.contains(".TXT") && !extension.contains(".XLS") && !extension.contains(".XLSX")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(pdfUrl)
                    context.startActivity(intent)
                    wtf("viewer found")
                }else
                {
                    val viewerUrl = "https://docs.google.com/viewer?url=$pdfUrl"
                    context.startActivity(Intent(context, WebPageActivity::class.java).putExtra("isPdf", true).putExtra("pdfUrl", viewerUrl))

                }
            }catch (e :Exception){
                e.printStackTrace()
                wtf("no viewer found")
            }
        }

        /**
         * Walks the view tree recursively. Every TextView, including subclasses such as buttons,
         * gets the system default typeface when the language is ENGLISH and droidRegular
         * otherwise. ViewGroup is checked first, so containers are only traversed.
         */
        fun overrideFonts(context: Context, v: View) {
            try {
                if (v is ViewGroup) {
                    for (i in 0 until v.childCount) {
                        val child = v.getChildAt(i)
                        overrideFonts(context, child)
                    }
                } else if (v is TextView) {
                    val typeFace = if(MyApplication.language == MyApplication.ENGLISH) Typeface.DEFAULT else MyApplication.droidRegular
                    v.typeface = typeFace
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Builds the locale from MyApplication.language through getLanguage, so null or unknown
         * values select English.
         */
        fun setLocal(context: Context){
            val locale = Locale(getLanguage(MyApplication.language))
            LocaleUtils.setLocale(locale)
        }

        /**
         * Maps the ARABIC and ENGLISH constants to "ar" and "en" and applies the locale through
         * LocaleUtils.
         */
        fun setLocalSplash(language: Int){
            var languageToLoad  = ""
            when (language) {
                MyApplication.ARABIC -> {
                    languageToLoad = "ar"
                    LocaleUtils.setLocale(Locale("ar"))
                }
                MyApplication.ENGLISH -> {
                    languageToLoad = "en"
                    LocaleUtils.setLocale(Locale("en"))
                }
            }
            LocaleUtils.setLocale(Locale(languageToLoad))
        }

        /**
         * Applies one typeface to each given view; an empty array changes nothing.
         */
        fun setTypeface(views: Array<TextView>, typeface: Typeface){
            for (view in views){
                view.typeface = typeface
            }
        }

        fun checkLanguage(context: Activity, started: Boolean) {
        }

        /**
         * Compares a server-supplied version code with the installed one. It returns 1 when
         * newVersion is greater, 0 when it is equal or lower, and -1 when the lookup fails or
         * newVersion is null, since the !! then throws and is caught. With 12 installed, 13 gives
         * 1 and 12 gives 0.
         */
        fun checkVersion(c: Activity, newVersion: Int?): Int {
            var versionCode = -1
            try {
                val pInfo = c.packageManager.getPackageInfo(c.packageName, 0)
                versionCode = pInfo.versionCode
                Log.wtf("newVersion", "" + newVersion)
                Log.wtf("versionCode", "" + versionCode.toString())

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return -1
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
            try {
                return if (newVersion!! > versionCode) 1 else 0
            } catch (e: Exception) {
                Log.d("eee", "" + e)
                return -1
            }

        }

        /**
         * Requires a focused view, because currentFocus is dereferenced with !!. HIDE_NOT_ALWAYS
         * hides the keyboard unless it was opened explicitly.
         */
        fun closeKeyboard(context: Activity) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(context.currentFocus!!.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * Shows a cancelable dialog with one OK button; the button sits in the negative slot and
         * just cancels the dialog.
         */
        fun createDialog(c: Activity, message: String) {
            val builder = AlertDialog.Builder(c)

            builder.setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(c.getString(android.R.string.ok)) { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
    }
}
