/*
 * Walks the settings screen's language radio buttons through their confirm dialog. Accepting
 * Arabic must store 1 as the language and relaunch the splash screen in Arabic. Cancelling, from
 * either stored language, must restore the checked button, keep the buttons asking, and store or
 * start nothing.
 */
package com.renronor.mol

import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import com.renronor.mol.activities.SettingsActivity
import com.renronor.mol.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTestBase() {
    /**
     * Clicks a button of the newest dialog, then runs the main looper until it is idle, so work
     * the click posts, such as storing the choice, is done before the asserts run.
     */
    private fun tap(button: Int) {
        ShadowDialog.getLatestDialog().findViewById<Button>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun choosingArabicAsksToRestartAndOkStoresItAndRelaunchesInArabic() {
        val settings = launch(SettingsActivity::class.java)
        assertTrue(settings.findViewById<RadioButton>(R.id.rbEnglish).isChecked)
        assertTrue(screenTexts(settings).contains("Ministry of Labour App Version #2.7(27)"))
        settings.findViewById<RadioButton>(R.id.rbArabic).performClick()
        assertTrue(dialogText(), dialogText().startsWith("Change Language | The app will restart to change the language."))
        tap(android.R.id.button1)
        assertEquals(1, MyApplication.mShared.getInt("language", 0))
        val relaunch = nextIntent()
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)
        assertTrue(screenTexts(launch(SplashActivity::class.java, relaunch)).contains("وزارة العمل"))
    }

    @Test
    fun cancelPutsTheLanguageButtonsBackAndTheyStillAsk() {
        for (language in listOf(2, 1)) {
            MyApplication.language = language
            val settings = launch(SettingsActivity::class.java)
            // With language 1 the Arabic button is the stored one and English the other; with 2
            // the pair is swapped by the reversal.
            val (stored, other) = listOf(R.id.rbArabic, R.id.rbEnglish).map { settings.findViewById<RadioButton>(it) }
                .let { if (language == 1) it else it.reversed() }
            other.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            tap(android.R.id.button2)
            assertTrue(stored.isChecked && !other.isChecked)
            other.performClick()
            // Another tap after the cancel must open a new dialog rather than leave the cancelled
            // one as the latest.
            assertNotSame(dialog, ShadowDialog.getLatestDialog())
        }
        // Neither cancel writes a language, so the preference keeps its default 0, and no activity
        // is started.
        assertEquals(0, MyApplication.mShared.getInt("language", 0))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
