package com.renronor.mol.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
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

/**
 * Shows the web page that the intent names: "fromPage" picks one of the ministry's pages, or
 * "isPdf" with "pdfUrl" gives a document's address.
 */
class WebPageActivity : AppCompatActivity() {

    init {
        LocaleUtils.updateConfig(this)
    }

    private var started = false

    private fun initialize() {
        val url = when (intent.getIntExtra("fromPage", 0)) {
            MyApplication.JOBS -> MyApplication.JOBS_LINK
            MyApplication.COMPLAINTS -> MyApplication.COMPLAINTS_URL
            MyApplication.ORGANIZATION_REGISTRATION -> MyApplication.ORGANIZATION_REGISTRATION_LINK
            MyApplication.PRE_AGREEMENT -> MyApplication.PRE_AGREEMENT_LINK
            else -> if (intent.getBooleanExtra("isPdf", false)) intent.getStringExtra("pdfUrl") ?: "" else ""
        }
        val pb = findViewById<ProgressBar>(R.id.progressBar)
        pb.showView()
        val wvPage = findViewById<WebView>(R.id.wvPage)
        wvPage.settings.javaScriptEnabled = true
        wvPage.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pb.showView()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                pb.hideView()
            }
        }
        wvPage.loadUrl(url)
    }

    fun back(v: View) {
        onBackPressed()
    }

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
}
