/*
 * Shows the profile screen: a two-row list that opens the requests page or the account editor,
 * plus a sign-out button. initialize builds the rows and attaches the adapter with onItemClicked
 * as its tap handler. It also wires sign-out, which clears the stored login, reports the device's
 * FCM token as logged out and restarts at LoginActivity. A canClick flag blocks a second tap until
 * onResume resets it.
 */
package com.renronor.mol.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.adapters.SectionsRecyclerAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.LocaleUtils
import com.renronor.mol.models.HomepageItem

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : AppCompatActivity() {

    // The ids 31 and 21 must match the branches in onItemClicked, or a tapped row does nothing.
    private var sectionItems: MutableList<HomepageItem> = ArrayList()
    // Cleared on the first tap of a row or of sign-out, and set again only in onResume, so taps
    // made while a new screen is opening are ignored.
    private var canClick = true
    private var started = false
    lateinit var adapter: SectionsRecyclerAdapter

    init {
        LocaleUtils.updateConfig(this)
    }

    // Each row's id is what onItemClicked switches on. Rows are appended, so calling this twice
    // would duplicate them.
    private fun fillList() {
        sectionItems.add(HomepageItem(MyApplication.All_REQUESTS, resources.getString(R.string.my_requests), R.drawable.magazine))
        sectionItems.add(HomepageItem(MyApplication.EDIT_ACCOUNT, resources.getString(R.string.edit_account), R.drawable.magazine))
    }

    private fun initialize() {
        fillList()
        adapter = SectionsRecyclerAdapter(this, sectionItems, { item -> onItemClicked(item) })
        rvList.adapter = adapter
        rvList.layoutManager = LinearLayoutManager(this)

        btSignout.setOnClickListener {
            if (canClick) {
                canClick = false

                // Both stored values are reset and the in-memory userId is zeroed, so stored and
                // in-memory state agree that no user is signed in.
                MyApplication.editor.putBoolean("isLogged", false).apply()
                MyApplication.editor.putInt("userId", 0).apply()
                MyApplication.userId = 0

                // The token lookup is asynchronous, while finishAffinity and the LoginActivity
                // start below run right away. addDeviceLogout is therefore called later, after
                // this activity has begun finishing, and is skipped if the token cannot be
                // fetched.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w(
                                "firebase_messaging",
                                "Fetching FCM registration token failed",
                                task.exception
                            )
                            return@OnCompleteListener
                        }

                        val token = task.result!!
                        Actions.addDeviceLogout(this,token)
                        Log.wtf("token1", "token is $token")
                    })

                finishAffinity()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    private fun onItemClicked(homepageItem: HomepageItem) {
        if (canClick) {
            canClick = false

            // An id with no branch here leaves canClick false until the next onResume.
            when (homepageItem.id) {

                MyApplication.All_REQUESTS -> {
                    val i = Intent(this, ContentActivity::class.java)
                    // ContentActivity receives the section id as "pageId", while SignUpActivity
                    // gets "fromProfile" instead.
                    i.putExtra("pageId", MyApplication.All_REQUESTS)
                    startActivity(i)
                }
                MyApplication.EDIT_ACCOUNT -> {
                    val i = Intent(this, SignUpActivity::class.java)
                    i.putExtra("fromProfile", true)
                    startActivity(i)
                }

            }
        }
    }

    fun back(v: View) {
        onBackPressed()
    }

    // Back always clears this task's activities and opens HomepageActivity, rather than returning
    // to the previous screen.
    override fun onBackPressed() {
        finishAffinity()
        startActivity(Intent(this, HomepageActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        Actions.setLocal(this)
        Actions.handleCrashes(this)
        started = true

        initialize()
        Actions.footerSetup(this)

        Actions.overrideFonts(this, rootLayout)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables taps when the user returns from a screen opened by onItemClicked.
        canClick = true
        Actions.checkLanguage(this, started)
    }
}
