/*
 * Seeds six questions across three categories in known answer states and checks DatabaseManager's
 * counts, overall and per category list. It then walks getNextQuestion, writing each question back
 * through updateQuestion, until no question is left. The seed fixes every expected number: science
 * holds NOT_YET, CORRECT and WRONG; geography holds NOT_ANSWERED and CORRECT; art holds NOT_YET.
 */
package com.meldera.quiz.repositories.database

import com.meldera.quiz.freshProcess
import com.meldera.quiz.model.User
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.other.MainManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseManagerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshProcess()

    @Test
    fun countsByStateAndCategoryAndNoNextQuestionWhenAllAnswered() {
        val science = arrayListOf("science")
        val geography = arrayListOf("geography")
        val states = listOf("science" to Answered.NOT_YET, "science" to Answered.CORRECT, "science" to Answered.WRONG,
            "geography" to Answered.NOT_ANSWERED, "geography" to Answered.CORRECT, "art" to Answered.NOT_YET)
        DatabaseManager.addQuestions(app, states.map { (c, s) -> Question(category = c, isAnswered = s.value) })

        assertEquals(listOf(6, 3, 2), listOf(DatabaseManager.getCount(app), DatabaseManager.getCount(app, science), DatabaseManager.getCount(app, geography)))
        // Only CORRECT and WRONG count as answered, so geography's NOT_ANSWERED is left out:
        // science 2 + geography 1 = 3.
        assertEquals(listOf(3, 2, 1), listOf(DatabaseManager.getAnsweredCount(app), DatabaseManager.getAnsweredCount(app, science), DatabaseManager.getAnsweredCount(app, geography)))
        assertEquals(listOf(2, 1), listOf(DatabaseManager.getCorrectAnsweredCount(app), DatabaseManager.getCorrectAnsweredCount(app, science)))
        // NOT_YET and NOT_ANSWERED both count as open here: science's one plus geography's one
        // gives 2 for the pair, and art's NOT_YET is outside the list.
        assertEquals(listOf(1, 1, 2), listOf(DatabaseManager.getNotAnsweredCount(app, science), DatabaseManager.getNotAnsweredCount(app, geography),
            DatabaseManager.getNotAnsweredCount(app, arrayListOf("science", "geography"))))

        // Only science and geography selected: their two open questions come next, then none.
        MainManager.getInstance(app).updateUser(User(true, true, false, false, false, false))
        // Each question drawn is marked WRONG and saved, so the next call must skip it; otherwise
        // the same question could come back twice.
        repeat(2) {
            val next = DatabaseManager.getNextQuestion(app)!!
            assertTrue(next.category != "art" && next.isAnswered in listOf(Answered.NOT_YET.value, Answered.NOT_ANSWERED.value))
            next.isAnswered = Answered.WRONG.value
            DatabaseManager.updateQuestion(app, next)
        }
        // Art's NOT_YET question is still open but outside the selection, so nothing is returned.
        assertNull(DatabaseManager.getNextQuestion(app))
        // The 3 answered at the start plus the 2 just marked WRONG.
        assertEquals(5, DatabaseManager.getAnsweredCount(app))
    }
}
