/*
 * Shows InnerSectionsFragment for either the notification section or the about-ministry section,
 * chosen from the pageId intent extra. The extra bundle must be present, since every read uses
 * intent.extras!!. goToInnerSections hands the fragment both the chosen section id and the
 * incoming pageId. Back works as in the magazines screen, except that the notification page always
 * goes straight home.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.showView
import com.renronor.mol.fragments.more.InnerSectionsFragment

class MoreActivity : AppCompatActivity() {
    private var started = false
    internal var pageId = 0
    private lateinit var fragmentManager: FragmentManager

    init {
        LocaleUtils.updateConfig(this)
    }

    private fun initialize() {
        val iwBack = findViewById<ImageView>(R.id.ivBack)
        iwBack.showView()
        fragmentManager = supportFragmentManager
    }

    private fun goToInnerSections(sectionId: Int) {
        val fragment = InnerSectionsFragment()
        val bundle = Bundle()
        bundle.putInt("sectionId", sectionId)
        // The fragment receives the launching pageId as well as the section, so it can tell which
        // page opened it.
        bundle.putInt("pageId", intent.extras!!.getInt("pageId"))
        fragment.arguments = bundle
        // Tagged with inner_section_title so onBackPressed can find this fragment later.
        fragmentManager.beginTransaction().replace(
            R.id.container, fragment,
            getString(R.string.inner_section_title)
        ).commit()
    }

    fun back(v: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // When the notification page is shown, back goes home without checking which fragment is
        // visible.
        if (intent.extras!!.getInt("pageId") == MyApplication.NOTIFICATION) {
            finishAffinity()
            startActivity(Intent(this, HomepageActivity::class.java))
        } else
            try {
                val fragment =
                    supportFragmentManager.findFragmentByTag(getString(R.string.inner_section_title)) as InnerSectionsFragment?
                if (fragment != null && fragment.isVisible) {
                    finishAffinity()
                    startActivity(Intent(this, HomepageActivity::class.java))

                } else {
                    super.onBackPressed()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                super.onBackPressed()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        initialize()
        // Example: pageId equal to NOTIFICATION shows the notification section; any other value,
        // including 0 from getInt when the key is absent, shows ABOUT_MINISTRY.
        if (intent.extras!!.getInt("pageId") == MyApplication.NOTIFICATION) {
            goToInnerSections(MyApplication.NOTIFICATION)
        } else {
            goToInnerSections(MyApplication.ABOUT_MINISTRY)
        }

        Actions.footerSetup(this)
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }

}
