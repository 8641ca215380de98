/*
 * Shows the home screen as a three-column grid of nine service tiles and routes each tap to the
 * matching screen. The constructor's init block applies the locale configuration before any
 * lifecycle call. onCreate then sets the layout, builds the tile list and adapter in initialize,
 * and wires the footer and fonts. A canClick flag lets only one tap through at a time: it is
 * cleared on a tap and set again in onResume, when the user comes back to this screen.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.HomepageRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.classes.hideView
import com.renronor.mol.models.HomepageItem

class HomepageActivity : AppCompatActivity() {
    /**
     * Set in initialize during onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var adapter: HomepageRecyclerAdapter
    /**
     * Set true in onCreate, which always runs before onResume, so onResume passes true to
     * checkLanguage.
     */
    private var started = false
    private var homepageItems: MutableList<HomepageItem> = mutableListOf()


    /**
     * The order of these calls is the tile order in the grid: with three columns, the nine tiles
     * fill three full rows.
     */
    private fun fillHomePageList() {
        homepageItems.add(
            HomepageItem(
                MyApplication.ELECTRONIC_GATE, resources.getString(R.string.electronic_gate),
                R.drawable.electronic_info
            )
        )

        homepageItems.add(
            HomepageItem(
                MyApplication.COMPLAINTS, resources.getString(R.string.complaints_platform),
                R.drawable.shakwa
            )
        )
        homepageItems.add(
            HomepageItem(
                MyApplication.JOBS, resources.getString(R.string.jobs),
                R.drawable.suitcase
            )
        )
        homepageItems.add(
            HomepageItem(
                MyApplication.LEGAL_TEXTS, resources.getString(R.string.legal_texts),
                R.drawable.magazine
            )
        )

        homepageItems.add(
            HomepageItem(
                MyApplication.NEWS, resources.getString(R.string.news),
                R.drawable.news
            )
        )


        homepageItems.add(
            HomepageItem(
                MyApplication.PUBLICATIONS, resources.getString(R.string.publications),
                R.drawable.publication
            )
        )


        homepageItems.add(
            HomepageItem(
                MyApplication.LICENSED_OFFICES, resources.getString(R.string.licensed_offices),
                R.drawable.licensed_organization
            )
        )

        homepageItems.add(
            HomepageItem(
                MyApplication.STATISTICS, resources.getString(R.string.statistics),
                R.drawable.statistics
            )
        )

        homepageItems.add(
            HomepageItem(
                MyApplication.REQUEST_FORMS, resources.getString(R.string.requests_forms),
                R.drawable.request_forms
            )
        )
    }


    private fun initialize() {
        hideView(findViewById<ImageView>(R.id.ivBack))
        fillHomePageList()
        // The lambda sends each tile tap from the adapter to onItemClicked with the tapped
        // HomepageItem.
        adapter = HomepageRecyclerAdapter(this, homepageItems) {
            onItemClicked(it)
        }
        findViewById<RecyclerView>(R.id.rvGrid).adapter = adapter
        findViewById<RecyclerView>(R.id.rvGrid).layoutManager = GridLayoutManager(this, 3)
    }

    private var canClick = true
    /**
     * Any id that matches no branch below leaves canClick false until the next onResume.
     */
    private fun onItemClicked(homepageItem: HomepageItem) {
        if (canClick) {
            // Cleared before navigating so a second quick tap can't start a second screen;
            // onResume sets it again on return.
            canClick = false

            when (homepageItem.id) {
                MyApplication.ORGANIZATION_REGISTRATION -> {
                    // No screen opens here, so the flag is reset at once and the tile can be
                    // tapped again after the dialog.
                    canClick = true
                    Actions.createDialog(this, resources.getString(R.string.coming_soon))
                }

                MyApplication.ELECTRONIC_GATE, MyApplication.ELECTRONIC_INFO, MyApplication.LEGAL_TEXTS, MyApplication.REQUEST_FORMS,
                MyApplication.NEWS, MyApplication.PUBLICATIONS, MyApplication.LICENSED_OFFICES -> {
                    // ContentActivity receives the tile id under the "pageId" extra.
                    startActivity(
                        Intent(
                            this,
                            ContentActivity::class.java
                        ).putExtra("pageId", homepageItem.id)
                    )
                }

                MyApplication.FAQ -> startActivity(
                    Intent(
                        this,
                        ContentActivity::class.java
                    ).putExtra("pageId", homepageItem.id)
                )
                // WebPageActivity receives the tile id under a different key, "fromPage".
                MyApplication.JOBS, MyApplication.COMPLAINTS -> startActivity(
                    Intent(
                        this,
                        WebPageActivity::class.java
                    ).putExtra("fromPage", homepageItem.id)
                )
                MyApplication.STATISTICS -> {
                    startActivity(
                        Intent(this, StatisticsActivity::class.java))
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homepage)
        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true
        initialize()
        Actions.footerSetup(this)
        Actions.overrideFonts(this, findViewById<FrameLayout>(R.id.rootLayout))
    }

    init {
        // Runs at construction, before attachBaseContext and onCreate.
        LocaleUtils.updateConfig(this)
    }

    override fun onResume() {
        super.onResume()
        canClick = true
        Actions.checkLanguage(this, started)
    }

}
