package com.renronor.mol

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.MinistryService

/** Runs the app under Robolectric against the ministry web service stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected val service = MinistryService()
    protected val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun startService() {
        MyApplication.URL = service.start()
    }

    @After
    fun stopService() {
        service.stop()
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (Fuel answers through it). */
    protected fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Waits for the next activity the app starts and returns its intent. */
    protected fun nextIntent(): Intent {
        idleUntil("an activity to start") { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** Launches the next activity the app starts, as the system would. */
    @Suppress("UNCHECKED_CAST")
    protected fun next(): Activity {
        val intent = nextIntent()
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    protected fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else listOf()
        else -> listOf()
    }

    protected fun screenTexts(activity: Activity) = texts(activity.window.decorView)

    /** The message of the dialog on screen (AlertDialog message or the item_dialog text). */
    protected fun dialogText(): String {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return ""
        return texts(dialog.window!!.decorView).joinToString(" | ")
    }

    protected fun RecyclerView.rows(): Int {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return childCount
    }

    protected fun RecyclerView.clickRow(position: Int) {
        rows()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun RecyclerView.rowTexts(position: Int): List<String> {
        rows()
        return texts(findViewHolderForAdapterPosition(position)!!.itemView)
    }

    protected fun callsTo(name: String) = service.calls.filter { it.first == name }.map { it.second }
}
