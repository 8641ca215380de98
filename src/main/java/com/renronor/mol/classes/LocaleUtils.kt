package com.renronor.mol.classes

import android.app.Application
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import java.util.Locale

/**
 * Keeps the app's chosen locale and applies it to activities and to the application's resources.
 */
object LocaleUtils {
    private var locale: Locale? = null

    fun setLocale(locale: Locale) {
        this.locale = locale
        Locale.setDefault(locale)
    }

    /**
     * Called from an activity's constructor, before it has a base context, so its resources are
     * made with the chosen locale.
     */
    fun updateConfig(wrapper: ContextThemeWrapper) {
        val locale = locale ?: return
        val configuration = Configuration()
        configuration.setLocale(locale)
        wrapper.applyOverrideConfiguration(configuration)
    }

    @Suppress("DEPRECATION")
    fun updateConfig(application: Application, configuration: Configuration) {
        val locale = locale ?: return
        val config = Configuration(configuration)
        config.setLocale(locale)
        val resources = application.baseContext.resources
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
