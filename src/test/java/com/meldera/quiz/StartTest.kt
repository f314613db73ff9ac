/*
 * Checks a first launch: once the splash has settled, the bank holds 24 questions, the menu is the
 * next activity started and the splash is finishing.
 */
package com.meldera.quiz

import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.repositories.database.DatabaseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Robolectric reuses the JVM, so each test clears process-wide singletons first.
     */
    @Before
    fun setUp() = freshProcess()

    @Test
    fun launcherSeedsTheBankAndOpensTheMenu() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()

        assertEquals(24, DatabaseManager.getCount(splash))
        assertEquals(MenuActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
