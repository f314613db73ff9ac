/*
 * Drives the game screen through its timed questions. Each test seeds the bank through the splash
 * and starts from 100 points, then startGame waits until the countdown runs. The getters read live
 * state on every access: the activity, its view model, the four buttons, and which of them hold
 * the right or wrong answer by the view model's gameButtons order. This way they follow each new
 * question. Points and stars are checked in preferences, and answer states straight in the
 * questions database.
 */
package com.meldera.quiz.modules.game

import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.meldera.quiz.freshProcess
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.other.getCurrentLanguage
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.settle
import com.pics.quiz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferencesManager(app)
    private lateinit var controller: ActivityController<GameActivity>
    private val game get() = controller.get()
    private val vm get() = game.viewModel
    /**
     * Button order matches vm.gameButtons index by index, which right and wrong rely on.
     */
    private val buttons get() = listOf(R.id.game1button, R.id.game2button, R.id.game3button, R.id.game4button).map { game.findViewById<Button>(it) }
    /**
     * If no answer is correct, indexOfFirst gives -1 and the list access throws.
     */
    private val right get() = buttons[vm.gameButtons.indexOfFirst { it.isCorrect }]
    private val wrong get() = buttons.filterIndexed { i, _ -> !vm.gameButtons[i].isCorrect }

    @Before
    fun setUp() {
        freshProcess()
        // The progress bar animator started on every tick would keep Robolectric's frame clock
        // running through the countdown.
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.java).invoke(null, 0f)
        // Running the splash seeds the question bank.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        // Drains the activities started so far, so later nextStartedActivity checks see only what
        // the test itself triggers.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Starting at 100 points leaves room for the 15-point penalties checked below.
        prefs.score = 100
    }

    private fun startGame() {
        controller = Robolectric.buildActivity(GameActivity::class.java, GameActivity.createIntent(app)).setup()
        // The countdown is not running as soon as setup returns, so this polls until the view
        // model reports time left.
        waitFor { vm.millisUntilFinished > 0 }
    }

    private fun waitFor(cond: () -> Boolean) {
        // Up to 150 turns, each moving the looper clock by 100 ms. If the condition never held,
        // the final assert fails.
        repeat(150) { if (cond()) return; settle(1, 100) }
        assertTrue(cond())
    }

    /**
     * The buttons are disabled between questions, so an enabled first button means the next
     * question is showing.
     */
    private fun nextQuestion() = waitFor { buttons[0].isEnabled }

    /**
     * Reads the is_answered text of one question directly from the current language's database
     * file, bypassing the app's own queries.
     */
    private fun state(id: Int) = app.openOrCreateDatabase("questions_${getCurrentLanguage(app)}.db", 0, null).use { db ->
        db.rawQuery("SELECT is_answered FROM questions WHERE id = ?", arrayOf("$id")).use { it.moveToFirst(); it.getString(0) }
    }

    private fun dialog(tag: String) = game.supportFragmentManager.findFragmentByTag(tag) as GenericDialog

    private fun click(dialog: GenericDialog, id: Int) {
        dialog.dialog!!.findViewById<View>(id).performClick()
        // Zero clock time: posted work runs but the countdown does not move.
        settle(1, 0)
    }

    @Test
    fun playAnswersRightWrongAndOutOfTime() {
        val players = mutableListOf<MediaPlayer>()
        // Every player reports a 100 ms length. Each created player is collected so the end can
        // check that all were released.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val menu = Robolectric.buildActivity(MenuActivity::class.java, MenuActivity.createIntent(app)).setup().get()
        settle()
        menu.findViewById<View>(R.id.playButton).performClick()
        settle()
        assertEquals(GameActivity::class.java.name, shadowOf(menu).nextStartedActivity.component?.className)

        startGame()
        val q = vm.questionSelected!!
        assertEquals(q.question, game.findViewById<TextView>(R.id.questionText).text.toString())
        assertEquals(setOf(q.answerCorrect, q.answer1, q.answer2, q.answer3), buttons.map { it.text.toString() }.toSet())

        // While paused, the countdown must stand still. After resume, two 200 ms turns must take
        // off at least 1 ms and under 600 ms.
        controller.pause()
        val paused = vm.millisUntilFinished
        settle(5, 200)
        assertEquals(paused, vm.millisUntilFinished)
        controller.resume()
        settle(2, 200)
        assertTrue(vm.millisUntilFinished in paused - 600 until paused)

        val left = vm.millisUntilFinished
        val brains = prefs.brains
        assertTrue(left >= 1000)
        val shown = mutableListOf<Long>()
        vm.millisCountdown.observeForever { shown += it }
        shown.clear()
        // The score rises by 8 per whole second left. For example, with 7400 ms left it becomes
        // 100 + 8 * 7 = 156, and one star is added.
        right.performClick()
        assertEquals(100 + 8 * (left / 1000).toInt(), prefs.score)
        assertEquals(brains + 1, prefs.brains)
        controller.pause().resume()
        nextQuestion()
        assertEquals("correct", state(q.id))
        // The next question's countdown is first published at 12000 ms.
        assertEquals(12000L, shown.first())
        val q2 = vm.questionSelected!!
        assertNotEquals(q.id, q2.id)
        var score = prefs.score
        wrong[0].performClick()
        settle(2, 100)
        // A wrong answer costs 15 points and is stored as wrong.
        assertEquals(score - 15, prefs.score)
        assertEquals("wrong", state(q2.id))

        nextQuestion()
        val q3 = vm.questionSelected!!
        score = prefs.score
        // 65 turns of 200 ms, 13 s in all, outlast the 12 s countdown. Running out of time is
        // scored like a wrong answer.
        settle(65, 200)
        assertEquals(score - 15, prefs.score)
        assertEquals("wrong", state(q3.id))

        settle(2, 100)
        assertTrue(players.size >= 3)
        // Each player must have been released, reaching the END state.
        assertTrue(players.all { shadowOf(it).state == ShadowMediaPlayer.State.END })
    }

    @Test
    fun helpButtonsSpendStars() {
        // From 30 stars, pause costs 4, minus-two costs 6, a right answer gives 1 back and
        // plus-two costs 6.
        prefs.brains = 30
        startGame()
        game.findViewById<View>(R.id.helpPauseButton).performClick()
        assertEquals(26, prefs.brains)
        val paused = vm.millisUntilFinished
        // The pause help holds the countdown through 2 s of looper time.
        settle(10, 200)
        assertEquals(paused, vm.millisUntilFinished)

        game.findViewById<View>(R.id.helpMinus2Button).performClick()
        settle(5, 200)
        assertEquals(20, prefs.brains)
        // Minus-two hides two wrong answers and never the right one.
        assertEquals(2, wrong.count { it.visibility == View.INVISIBLE })
        assertEquals(View.VISIBLE, right.visibility)
        right.performClick()
        assertEquals(21, prefs.brains)

        nextQuestion()
        var q = vm.questionSelected!!
        game.findViewById<View>(R.id.helpPlus2Button).performClick()
        assertEquals(15, prefs.brains)
        val score = prefs.score
        val left = vm.millisUntilFinished
        // With plus-two, the first wrong click only uses up the second chance: no penalty, the
        // question stays not_yet and the right answer still scores in full.
        wrong[0].performClick()
        assertFalse(vm.secondChance)
        assertTrue(right.isEnabled)
        assertEquals(score, prefs.score)
        assertEquals("not_yet", vm.questionSelected!!.isAnswered)
        right.performClick()
        assertEquals(score + 8 * (left / 1000).toInt(), prefs.score)
        settle(2, 100)
        assertEquals("correct", state(q.id))

        nextQuestion()
        q = vm.questionSelected!!
        // Next skips the question: it is saved as not_answered and the buttons stay disabled until
        // the following question shows.
        game.findViewById<View>(R.id.helpNextButton).performClick()
        settle(2, 100)
        assertEquals(8, prefs.brains)
        assertEquals("not_answered", state(q.id))
        assertFalse(buttons[0].isEnabled)
        nextQuestion()

        game.findViewById<View>(R.id.helpPlus2Button).performClick()
        right.performClick()
        // A right click disables the buttons at once, so a question cannot be answered twice.
        assertFalse(right.isEnabled)
        nextQuestion()

        // With no stars, a help button opens a dialog whose right button leads to the shop.
        prefs.brains = 0
        while (shadowOf(app).nextStartedActivity != null) Unit
        game.findViewById<View>(R.id.helpPauseButton).performClick()
        settle(1, 0)
        click(dialog(GameActivity.NO_BRAINS_GAME_LISTENER), R.id.genericDialogRightButton)
        assertEquals(ShopActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }

    @Test
    fun backAsksThenCancelGoesOnAndCloseEnds() {
        startGame()
        // Back holds the countdown and shows the close dialog, and its close button lets the game
        // go on.
        game.onBackPressed()
        settle(1, 0)
        val paused = vm.millisUntilFinished
        settle(5, 200)
        assertEquals(paused, vm.millisUntilFinished)
        click(dialog(GameActivity.CLOSE_LISTENER), R.id.genericDialogCloseButton)
        settle(2, 200)
        assertFalse(game.isFinishing)
        assertTrue(vm.millisUntilFinished < paused)

        // Back pressed just after an answer; cancelling must still let the next question appear.
        right.performClick()
        game.onBackPressed()
        settle(1, 0)
        click(dialog(GameActivity.CLOSE_LISTENER), R.id.genericDialogCloseButton)
        nextQuestion()
        controller.pause()
        val pausedAgain = vm.millisUntilFinished
        settle(5, 200)
        assertEquals(pausedAgain, vm.millisUntilFinished)
        controller.resume()

        game.onBackPressed()
        settle(1, 0)
        val score = prefs.score
        val id = vm.questionSelected!!.id
        // The right button ends the game. After destruction and 14 s of clock time, no timeout
        // penalty is scored and the question stays not_yet.
        click(dialog(GameActivity.CLOSE_LISTENER), R.id.genericDialogRightButton)
        assertTrue(game.isFinishing)
        controller.pause().stop().destroy()
        settle(70, 200)
        assertEquals(score, prefs.score)
        assertEquals("not_yet", state(id))
    }
}
