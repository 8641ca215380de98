/*
 * Hosts one fragment in R.id.container, picked from the "pageId" extra of the launching intent.
 * onCreate inflates the container layout, then initialize shows the back icon and stores the
 * fragment manager. Only after that does onCreate read pageId and call redirect, which needs both.
 * Most page ids map to a sections, electronic or inner-sections fragment, and any other id gets a
 * contents list that receives the id as an argument.
 */
package com.renronor.mol.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.showView
import com.renronor.mol.fragments.content.ContentSectionsFragment
import com.renronor.mol.fragments.content.ContentsListFragment
import com.renronor.mol.fragments.content.ElectronicFragment
import com.renronor.mol.fragments.more.InnerSectionsFragment

class ContentActivity : AppCompatActivity() {

    init {
        LocaleUtils.updateConfig(this)
    }

    // region Variables

    private lateinit var fragmentManager: FragmentManager

    /**
     * This is visible within the module and stays 0 until onCreate reads the intent extra.
     */
    internal var pageId = 0

    private var started = false

    //endregion

    // region Initialization
    private fun initialize() {

        val back = findViewById<ImageView>(R.id.ivBack)
        back.showView()

        // redirect depends on this lateinit field, so calling redirect before initialize would
        // throw UninitializedPropertyAccessException.
        fragmentManager = supportFragmentManager

    }

    private fun redirect() {
        val ft: FragmentTransaction

        // ELECTRONIC_GATE, NEWS and PUBLICATIONS all show the same ContentSectionsFragment. Each
        // branch passes a tag from string resources, which findFragmentByTag can later use to
        // locate the fragment.
        when (pageId) {
            MyApplication.ELECTRONIC_GATE -> {
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, ContentSectionsFragment(), resources.getString(R.string.section_title))
            }
            MyApplication.ELECTRONIC_INFO -> {
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, ElectronicFragment(), resources.getString(R.string.electronic_title))
            }
            MyApplication.NEWS -> {
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, ContentSectionsFragment(), resources.getString(R.string.section_title))
            }
            MyApplication.PUBLICATIONS -> {
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, ContentSectionsFragment(), resources.getString(R.string.section_title))
            }
            MyApplication.LEGAL_TEXTS -> {
                // The page id goes in as "sectionId". For example, launching with pageId equal to
                // LEGAL_TEXTS gives a bundle where sectionId has that same value.
                val innerSectionsFragment = InnerSectionsFragment()
                val sectionBundle = Bundle()
                sectionBundle.putInt("sectionId", pageId)
                innerSectionsFragment.arguments = sectionBundle
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, innerSectionsFragment, resources.getString(R.string.inner_section_title))
            }
            else -> {

                // Any pageId that matches none of the constants above ends up here, with the id
                // passed on under "pageId".
                val contentListFragment = ContentsListFragment()
                val listBundle = Bundle()
                listBundle.putInt("pageId", pageId)
                contentListFragment.arguments = listBundle
                ft = fragmentManager.beginTransaction()
                    .replace(R.id.container, contentListFragment, resources.getString(R.string.list_title))
            }
        }

        // replace discards whatever the container held, and nothing is added to the back stack, so
        // Back leaves the activity instead of returning to an earlier fragment.
        ft.commit()

    }

    //endregion

    //region Listeners
    fun back(v: View) {
        onBackPressed()
    }
    //endregion

    //region Overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        initialize()
        // hasExtra has already confirmed the extras exist, so the !! cannot fail. A missing extra
        // gives 0, which then goes through the same when as any other id.
        pageId = if (intent.hasExtra("pageId")) intent.extras!!.getInt("pageId") else 0
        redirect()
        Actions.footerSetup(this)
    }

    override fun onResume() {
        super.onResume()
        Actions.checkLanguage(this, started)
    }

    // endregion

}
