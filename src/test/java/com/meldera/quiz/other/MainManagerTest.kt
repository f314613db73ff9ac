/*
 * Checks that MainManager keeps the stored counters from going negative, and that they behave
 * differently. A brains change that would go below zero is clamped to zero. A score change that
 * would go below zero is ignored. Both are read back through a separate PreferencesManager over
 * the same app.
 */
package com.meldera.quiz.other

import com.meldera.quiz.freshProcess
import com.meldera.quiz.repositories.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshProcess()

    @Test
    fun starsStopAtZeroAndAScoreGoingBelowZeroIsDropped() {
        val prefs = PreferencesManager(app)
        val manager = MainManager.getInstance(app)
        prefs.brains = 3
        // 3 + (-5) would be -2, so the brains value is clamped to 0 rather than rejected.
        manager.addBrains(-5)
        assertEquals(0, prefs.brains)
        manager.addBrains(2)
        assertEquals(2, prefs.brains)

        prefs.score = 3
        // 3 + (-5) would be -2, so the whole change is dropped and the score stays 3.
        manager.addScore(-5)
        assertEquals(3, prefs.score)
        // 3 + (-3) lands exactly on 0, which is allowed.
        manager.addScore(-3)
        assertEquals(0, prefs.score)
        manager.addScore(16)
        assertEquals(16, prefs.score)
    }
}
