// Stand-in for Firebase Installations (Google's service can't be reached here): getToken hands back
// this installation's messaging token.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class InstallationTokenResult(val token: String)

class FirebaseInstallations private constructor() {

    fun getToken(forceRefresh: Boolean): Task<InstallationTokenResult> =
        FirebaseMessaging.getInstance().token.continueWith { InstallationTokenResult(it.result!!) }

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance() = instance
    }
}
