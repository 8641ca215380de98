/*
 * Turns Firebase Cloud Messaging pushes into system notifications. onMessageReceived reads typeId,
 * recordId, Id and message from the data payload, and each missing or unparsable field falls back
 * to -1 or an empty string. It then checks the shared preference notificationsEnabled before
 * calling sendNotification. That method reports the Id to the server as read, then builds a
 * notification whose tap opens SplashActivity with the ids and text as extras. New tokens are
 * passed on to sendRegistrationToServer.
 */
package com.renronor.mol.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.result.Result
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.activities.SplashActivity
import com.renronor.mol.classes.wtf

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMessagingService"

    private fun sendNotification(
        typeId: Int,
        recordId: Int,
        id: Int,
        messageBody: String
    ) {
        // The read report goes out as soon as the notification is posted, not when the user taps
        // it, and its result arrives later on Fuel's callback.
        setNotificationAsRead(id)
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra("notificationId", id)
        intent.putExtra("recordId", recordId)
        intent.putExtra("text", messageBody)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // PendingIntents with equal intents and request codes are matched, and extras do not count
        // toward equality, so the ever-growing shared counter stops a later notification from
        // reusing an earlier one's extras; FLAG_ONE_SHOT lets each fire once.
        val pendingIntent = PendingIntent.getActivity(this, MyApplication.UNIQUE_REQUEST_CODE++, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The channel id here must match the one created below on Oreo and higher, or the
        // notification is not shown there.
        val notificationBuilder = NotificationCompat.Builder(this, "MOL_0001")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android Oreo and higher need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, apart from possibly updating
            // its name, so repeating this on every message is harmless.
            val channel = NotificationChannel("MOL_0001", "MOL", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The server Id is the notification id, so a second message with the same Id replaces the
        // first; all messages lacking a valid Id share id -1.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build())
    }

    private fun sendRegistrationToServer(token: String) {
    }

    /**
     * Set notification as read on server
     */
    private fun setNotificationAsRead(id: Int) {
        // The id is sent as a form parameter; a failure is only logged and a success is ignored.
        Fuel.post("${MyApplication.URL}/setNotificationAsRead", listOf("NotificationID" to id)).responseJson { _, _, result ->
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    wtf(this, "notification ex ${ex.message}")
                }
                is Result.Success -> {}
            }
        }
    }

    /**
     * Called when message is received.
    
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        wtf(this, "RECEIVED NOTIFICATION")
        Log.wtf(TAG, "From: ${remoteMessage.from!!}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.wtf(TAG, "Message data payload: ${remoteMessage.data}")
        }

        try {
            // Check if message contains a notification payload.
            if (remoteMessage.notification != null) {
                // A null body makes !! throw, and the empty catch swallows it so processing
                // continues.
                Log.wtf(TAG, "Message Notification Body: ${remoteMessage.notification!!.body!!}")
            }
        }catch (ex: Exception){}

        try{
            Log.wtf("notification_data", remoteMessage.data.toString())
        }catch (ex: Exception){}

        // A missing key fails at !! and a non-numeric value fails at toInt, so "abc" or an absent
        // typeId both become -1.
        val typeId = try {
            remoteMessage.data["typeId"]!!.toInt()
        }catch (ex: Exception){
            ex.printStackTrace()
            -1
        }
        val recordId = try {
            remoteMessage.data["recordId"]!!.toInt()
        }catch (ex: Exception){
            ex.printStackTrace()
            -1
        }
        val id = try {
            val tmpId = remoteMessage.data["Id"]!!.toInt()
            Log.wtf("notification_id", "${tmpId}aaa")
            tmpId
        }catch (ex: Exception){
            ex.printStackTrace()
            -1
        }
        // An absent message gives an empty string, so the notification shows no text.
        val message = try {
            remoteMessage.data["message"]!!
        }catch (ex: Exception){
            ex.printStackTrace()
            ""
        }

        // The default of 1 means notifications appear unless the preference has been stored as
        // another value.
        if(MyApplication.mShared.getInt("notificationsEnabled", 1) == 1) {
            sendNotification(typeId, recordId, id, message)
        }
    }

    /**
     * Called when a new token is generated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }
}
