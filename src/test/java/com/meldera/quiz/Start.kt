/*
 * Runs the app headless under Robolectric. The splash activity is set up and settled, and the
 * intent it started is used to build the menu activity. The menu's score, star count, two
 * statistics lines and each category's on/off state are printed. Finally, the whole window is
 * drawn to a PNG.
 */
package com.meldera.quiz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.pics.quiz.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here, where Robolectric is its host: `mvn -B test -Dtest=Start`. The launcher
 * loads the question bank and opens the menu; what the menu shows is printed, and a screenshot of
 * it is written to target/menu.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Start {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        // The menu is built from the very intent the splash started, so it gets whatever that
        // intent carries.
        val menu = Robolectric.buildActivity(MenuActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle()

        fun text(id: Int) = menu.findViewById<AppCompatTextView>(id).text
        println("Score: ${text(R.id.scoreText)}")
        println("Stars: ${text(R.id.brainsCountMenuText)}")
        println("${text(R.id.statistics1PercentageText)}, ${text(R.id.statistics2PercentageText)}")
        menu.viewModel.categoriesList.forEach {
            println("Category: ${menu.getString(it.id.textRsc)} ${if (it.isPreviousSelected) "on" else "off"}")
        }

        // At xxhdpi one dp is three pixels, so the configured 360 by 640 dp screen is 1080 by 1920
        // pixels. Measuring and laying out by hand gives the view tree that size before it is
        // drawn.
        val root = menu.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, which is the project root
        // under Maven.
        File("target/menu.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/menu.png")
    }
}
