/*
 * Hosts MagazinesSectionFragment in the shared container layout and tags it with the
 * magazines_section_title string. onBackPressed later looks the fragment up by that tag. While
 * that fragment is visible, back clears the task and opens HomepageActivity. Otherwise, or if the
 * lookup or cast throws, the default back handling runs.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.showView
import com.renronor.mol.fragments.magazine.MagazinesSectionFragment

class MagazinesContentActivity : AppCompatActivity() {
    private var started = false
    internal var pageId = 0
    private lateinit var fragmentManager: FragmentManager

    init {
        LocaleUtils.updateConfig(this)
    }

    private fun initialize() {
        val iwBack = findViewById<ImageView>(R.id.ivBack)
        // Shows the header back image that this shared layout keeps hidden for other screens.
        iwBack.showView()
        fragmentManager = supportFragmentManager
    }


    fun back(v: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        try {
            // The tag must match the one used in onCreate, otherwise the lookup returns null and
            // back falls through to the default.
            val fragment =
                supportFragmentManager.findFragmentByTag(getString(R.string.magazines_section_title)) as MagazinesSectionFragment?
            if (fragment != null && fragment.isVisible) {
                finishAffinity()
                startActivity(Intent(this, HomepageActivity::class.java))

            } else {
                super.onBackPressed()
            }
        } catch (e: Exception) {
            // Any exception is printed and back still proceeds normally.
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
        // Replaces whatever the container holds on every onCreate, including after recreation;
        // commit is applied asynchronously.
        fragmentManager.beginTransaction().replace(
            R.id.container, MagazinesSectionFragment(),
            getString(R.string.magazines_section_title)
        ).commit()
        Actions.footerSetup(this)
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }

}
