/*
 * Sets up shared app-wide state once when the process starts: it picks the web-service base URL,
 * records the screen size, reads the saved user id and language from default shared preferences,
 * applies that locale, installs a Picasso singleton with a large disk cache, and loads two Kufi
 * typefaces. Results land in companion-object fields that the rest of the app reads directly, so
 * onCreate must finish before any lateinit field here is read. The companion also holds a shared
 * thread pool and the integer codes and language constants used elsewhere.
 */
package com.renronor.mol

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.models.MobileConfiguration
import com.renronor.mol.models.UserItem
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseMessaging.getInstance().isAutoInitEnabled = true

        // Assigned before the other setup steps so code they trigger can already reach the
        // application through instance.
        instance = this
        // With SERVICE_LINK at its default LIVE (2), URL becomes liveLink; any other value, LOCAL
        // included, selects localLink.
        URL = if (SERVICE_LINK == LIVE)
            liveLink
        else
            localLink

        getScreenDimensions()

        mShared = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // One shared editor; changes made through it persist only once a caller applies or commits
        // them.
        editor = mShared.edit()

        // Reads 0 when no id has been stored.
        MyApplication.userId = mShared.getInt("userId", 0)

        // Reads INITIALLY (0) until a language has been saved, which replaces the ENGLISH default
        // of the field.
        language = mShared.getInt("language", INITIALLY)
        Actions.setLocalSplash(language)
        LocaleUtils.setLocale(Locale(Actions.getLanguage(language)))

        val context: Context = baseContext
        val config: Configuration = context.resources.configuration
        // Reapplies the chosen locale onto the base context's current configuration.
        LocaleUtils.updateConfig(this, config)

        val builder = Picasso.Builder(this)
        // Integer.MAX_VALUE bytes, about 2 GB, is given as the disk cache limit, so the size is
        // effectively uncapped.
        builder.downloader(OkHttp3Downloader(this, Integer.MAX_VALUE.toLong()))
        picasso = builder.build()
        // Picasso throws IllegalStateException if a singleton was already set or created, so this
        // must run before any Picasso.get call.
        Picasso.setSingletonInstance(picasso)

        // createFromAsset throws if the font file is absent from assets.
        MyApplication.droidRegular = Typeface.createFromAsset(this.assets, "DroidKufiRegular.ttf")
        MyApplication.droidBold = Typeface.createFromAsset(this.assets, "DroidKufi-Bold.ttf")

    }

    private fun getScreenDimensions() {
        val windowManager: WindowManager =
            applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Pixel size of the default display as reported by Display.getSize.
        screenWidth = size.x
        screenHeight = size.y
        display.getMetrics(DisplayMetrics())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without this, a system configuration change would bring back the device locale instead
        // of the saved language.
        LocaleUtils.updateConfig(this, newConfig);
    }


    companion object {

        /**
         * Reading any lateinit field before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var droidRegular: Typeface
        internal lateinit var droidBold: Typeface
        internal lateinit var instance: MyApplication

        lateinit var firebaseAnalytics: FirebaseAnalytics
        internal lateinit var picasso: Picasso
        internal lateinit var editor: SharedPreferences.Editor
        internal lateinit var mShared: SharedPreferences

        var UNIQUE_REQUEST_CODE: Int = 0
        var isDebug = true
            private set


        /**
         * With 60 core threads and a queue capped at 80, task 61 waits in the queue; only once 80
         * are queued do extra threads start, up to 80 in total. Past that, the default policy
         * throws RejectedExecutionException. Spare threads above 60 end after 10 idle seconds.
         */
        var corePoolSize = 60
        var maximumPoolSize = 80
        var keepAliveTime = 10
        /**
         * Capacity is read once at class initialization, so changing maximumPoolSize later does
         * not resize this queue.
         */
        var workQueue: BlockingQueue<Runnable> =
            LinkedBlockingQueue(maximumPoolSize)
        var threadPoolExecutor: ThreadPoolExecutor =
            ThreadPoolExecutor(
                corePoolSize, maximumPoolSize, keepAliveTime.toLong(),
                TimeUnit.SECONDS, workQueue
            )

        const val LIVE = 2
        const val LOCAL = 0
        /**
         * Read only in onCreate, so a change made afterwards leaves URL as it is.
         */
        var SERVICE_LINK = LIVE
        var URL = ""

        const val LATEST_NEWS = 0
        const val NEWS_ARCHIVE = 2
        const val REQUEST_FORMS = 4
        const val NEWS = 5

        const val PUBLICATIONS = 6
        const val ANNUAL_REPORT = 5
        const val HOURSE_WORKERS_DIRECTORY = 4
        const val LEB_MAGAZINE = 3
        const val LATEST_CONFERENCES = 1
        const val ELECTRONIC_INFO = 2
        const val ELECTRONIC_GATE = 1

        const val STATISTICS = 8
        const val LICENSED_OFFICES = 7
        const val ABOUT_MINISTRY = 6
        const val BREIF_HISTORY = 8
        const val RULES = 9
        const val MORE = 10
        const val DECREES = 10
        const val DECISIONS = 11
        const val AGREEMENTS = 13
        const val ADMINSTRATIVE_STRUCTURE = 14
        const val DIARY = 12
        const val MINISTERS = 15
        const val MINISTER = 16
        const val ACKNOWLEDGED_REQUESTS = 18
        const val PENDING_REQUESTS = 17
        const val PREVIOUS_YEARS_REQUESTS = 19
        const val All_REQUESTS = 31
        const val JOBS = 32
        const val PRE_AGREEMENT = 29
        const val FAQ = 39
        const val COMPLAINTS = 40
        const val ORGANIZATION_REGISTRATION = 28
        const val PASSPORT_INFO = 20
        const val EDIT_ACCOUNT = 21
        const val EDIT_PASSWORD = 22
        const val LATEST_ISSUE = 23
        const val MAGAZINES_CATEGORIES = 24

        const val JOBS_LINK = "https://www.labor.gov.lb/MOB_ApplyForJob.aspx"
        const val CONTACT_US = 25
        const val LEGAL_TEXTS = 27
        const val NOTIFICATION = 26
        const val SETTINGS = 30

        const val ORGANIZATION_REGISTRATION_LINK =
            "https://www.labor.gov.lb/MOB_CompaniesLogin.aspx"
        const val CONTACT_LINK = "https://www.labor.gov.lb/MobileContact.aspx"
        const val PRE_AGREEMENT_LINK = "https://www.labor.gov.lb/MobileLoginPage.aspx"
        const val COMPLAINTS_URL = "https://www.labor.gov.lb/MOB_ComplainsLanding.aspx"

        /**
         * Language codes stored under the "language" preference key.
         */
        const val INITIALLY = 0
        const val ARABIC = 1
        const val ENGLISH = 2
        const val DRAWER_WIDTH = 0.6

        /**
         * Stay 0 until getScreenDimensions runs in onCreate.
         */
        var screenWidth: Int = 0
        var screenHeight: Int = 0

        var liveLink = "https://www.labor.gov.lb/webservice/MOL_WebService.asmx"
        var localLink = "https://www.labor.gov.lb/webservice/MOL_WebService.asmx"

        var language: Int = ENGLISH
        var userId = 0
        /**
         * Plain HashMap and ArrayList with no synchronization, shared through the companion by any
         * thread that reads them.
         */
        var mobileConfigurations: HashMap<String, MobileConfiguration> = HashMap()
        var arrayMobileConfigurations = ArrayList<MobileConfiguration>()
        var user: UserItem = UserItem()
    }
}
