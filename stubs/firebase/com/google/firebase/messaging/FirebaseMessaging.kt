// Stand-in for Firebase Cloud Messaging (a push service that needs Google's servers): the members
// the app calls. The token is made once for this installation and kept in the app's preferences.
package com.google.firebase.messaging

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.preference.PreferenceManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    var isAutoInitEnabled = false

    val token: Task<String>
        get() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(application())
            val token = preferences.getString(TOKEN_KEY, null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString(TOKEN_KEY, it).apply() }
            return Tasks.forResult(token)
        }

    private fun application() = Class.forName("android.app.ActivityThread")
        .getMethod("currentApplication").invoke(null) as Application

    companion object {
        private const val TOKEN_KEY = "firebase_messaging_token"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** A push message, built from the data map it carries. */
class RemoteMessage(val data: Map<String, String>, val from: String? = "stand-in") {
    class Notification(val body: String?)

    val notification: Notification? = null
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
