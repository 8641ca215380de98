/*
 * Displays the contact web page at MyApplication.CONTACT_LINK in a WebView, with a progress bar
 * shown until the first page finishes loading. onCreate inflates the layout and runs the shared
 * Actions setup. It then calls initialize, which shows the progress bar and hands off to
 * loadContent, and loadContent configures the WebView client before starting the load. Link taps
 * in the page are intercepted: mailto and tel links go to the system's compose and dial screens,
 * and any other link loads in the same WebView. Back always clears the task and reopens
 * HomepageActivity.
 */
package com.renronor.mol.activities

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView

class ContactUsActivity : AppCompatActivity() {

    /**
     * This runs during construction, before onCreate and before any layout is inflated.
     */
    init {
        LocaleUtils.updateConfig(this)
    }

    /**
     * Set to true in onCreate and passed to Actions.checkLanguage on every resume.
     */
    private var started = false

    //region Initialization
    private fun initialize() {
        // The lookup is guarded so that a failure here does not stop the page from loading.
        try {
            val pb = findViewById<ProgressBar>(R.id.progressBar)
            pb.showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        loadContent(MyApplication.CONTACT_LINK)

    }

    private fun loadContent(url: String) {

        // The long-click listener returns true, which marks long presses as handled so the
        // WebView's own long-press handling does not run.
        findViewById<WebView>(R.id.wvPage).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvPage).setOnLongClickListener { true }
        findViewById<WebView>(R.id.wvPage).isHapticFeedbackEnabled = false
        findViewById<WebView>(R.id.wvPage).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.wtf("load", " started")
            }

            // This hides the progress bar that initialize showed. It also runs for later pages
            // loaded through the link handling below, where hiding an already hidden bar has no
            // visible effect.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.wtf("load", " finished")
                Log.wtf("load", " finished")
                try {
                    val pb = findViewById<ProgressBar>(R.id.progressBar)
                    pb.hideView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // This overload receives a WebResourceRequest on API 24 and up, and the String
            // overload below covers older devices with the same rules. For example, "tel:123"
            // opens the dialer with the number filled in but does not place the call.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.toString().startsWith("mailto:")) {
                    val i = Intent(Intent.ACTION_SENDTO, request.url)
                    startActivity(i)
                } else if (request.url.toString().startsWith("tel:")) {
                    val i = Intent(Intent.ACTION_DIAL, request.url)
                    startActivity(i)
                } else {
                    view.loadUrl(request.url.toString())
                }
                // Returning true for every URL means the WebView never navigates on its own, so
                // the else branch has to load the URL explicitly.
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:")) {
                    val i = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    startActivity(i)
                } else if (url.startsWith("tel:")) {
                    val i = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(i)
                } else {
                    view.loadUrl(url)
                }

                return true
            }
        }

        findViewById<WebView>(R.id.wvPage).loadUrl(url)

    }

    //endregion

    //region Listeners
    fun back(v: View) {
        onBackPressed()
    }
    //endregion

    //region Overrides
    override fun onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so HomepageActivity
        // starts with no older screens behind it.
        finishAffinity()
        startActivity(
            Intent(this, HomepageActivity::class.java)
        )
    }

    /**
     * setContentView must come first, because initialize and the later setup steps look up views
     * in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_webpage)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        initialize()
        Actions.footerSetup(this)
        Actions.overrideFonts(this, findViewById<RelativeLayout>(R.id.rootLayout))
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }
    // endregion
}
