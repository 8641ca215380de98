package com.renronor.mol

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.renronor.mol.activities.HomepageActivity
import com.renronor.mol.activities.SplashActivity
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start (not run by the default test command): runs the app as the manifest launches it,
 * follows it to the home screen, prints what it shows and saves a picture of the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestBase() {
    @Test
    fun start() {
        launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name))
        var activity = next()
        while (activity !is HomepageActivity) activity = next()
        val root = activity.window.decorView
        println("Current activity: ${activity.javaClass.name}")
        println("On screen: ${screenTexts(activity)}")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${out.absolutePath}")
    }
}
