/*
 * Checks DifficultyManager.randomQuestionPos, which recomputes five cut points in preferences from
 * the share of right answers and returns a position within the slice they pick. The bank is 24
 * questions, four per category, added directly without the splash.
 */
package com.meldera.quiz.other

import com.meldera.quiz.freshProcess
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DifficultyManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferencesManager(app)
    private val all = Constants.Category.allCategoriesStringList()

    @Before
    fun setUp() {
        freshProcess()
        DatabaseManager.addQuestions(app, List(24) { Question(category = all[it % 6]) })
    }

    /**
     * Writes states by question id, 1 to 24 here.
     */
    private fun mark(ids: IntRange, state: Answered) = ids.forEach {
        DatabaseManager.updateQuestion(app, Question(isAnswered = state.value).apply { id = it })
    }

    private fun setCuts(vararg c: Int) = prefs.run {
        reallyEasyUntil = c[0]; easyUntil = c[1]; mediumUntil = c[2]; mediumHardUntil = c[3]; hardUntil = c[4]
    }

    private fun cutsAfterPick(): List<Int> {
        DifficultyManager.randomQuestionPos(app, all)
        return prefs.run { listOf(reallyEasyUntil, easyUntil, mediumUntil, mediumHardUntil, hardUntil) }
    }

    @Test
    fun cutPointsFollowTheShareOfRightAnswers() {
        // With six wrong and none right, the cuts are 30, 60, 75, 90, 100. More wrong answers
        // raise them up to a cap of 100; more right answers lower them to a floor of 0.
        mark(1..6, Answered.WRONG)
        assertEquals(listOf(30, 60, 75, 90, 100), cutsAfterPick())
        mark(7..7, Answered.WRONG)
        assertEquals(listOf(34, 63, 77, 91, 100), cutsAfterPick())
        setCuts(99, 99, 99, 99, 99)
        assertEquals(listOf(100, 100, 100, 100, 100), cutsAfterPick())

        mark(1..5, Answered.CORRECT)
        setCuts(30, 60, 75, 90, 100)
        assertEquals(listOf(30, 60, 75, 90, 100), cutsAfterPick())
        mark(6..7, Answered.CORRECT)
        assertEquals(listOf(26, 57, 73, 89, 99), cutsAfterPick())
        setCuts(1, 1, 1, 1, 1)
        assertEquals(listOf(0, 0, 0, 0, 0), cutsAfterPick())
    }

    @Test
    fun positionLiesInTheChosenSliceAndAnEmptyListGivesOne() {
        val slices = listOf(0 to 7, 7 to 15, 15 to 25, 25 to 50, 50 to 100)
        slices.forEachIndexed { i, (from, until) ->
            setCuts(*IntArray(5) { if (it < i) 0 else 100 })
            repeat(30) {
                val pos = DifficultyManager.randomQuestionPos(app, all)
                assertTrue("slice $i: $pos", pos >= from * 24 / 100 && pos < until * 24.0 / 100)
            }
        }
        mark(1..24, Answered.CORRECT)
        // With every question answered, the call returns 1.
        assertEquals(1, DifficultyManager.randomQuestionPos(app, all))
    }
}
