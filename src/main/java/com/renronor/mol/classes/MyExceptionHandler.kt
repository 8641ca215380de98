package com.renronor.mol.classes

import android.app.Activity
import android.content.Intent
import android.os.Process
import com.renronor.mol.activities.SplashActivity
import kotlin.system.exitProcess

/**
 * Installed outside debug builds: after a crash it reopens the app at the splash screen and ends
 * the crashed process.
 */
class MyExceptionHandler(private val activity: Activity) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        exception.printStackTrace()
        activity.startActivity(
            Intent(activity, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        activity.finish()
        Process.killProcess(Process.myPid())
        exitProcess(10)
    }
}
