/*
 * Checks the menu against seeded data. The splash seeds the bank, and answer writes states for
 * whichever category the MainManager user has selected. The menu is then opened, and its figures,
 * category rows, sound and music toggles and language dialog are read back. Each test clears
 * process-wide state first, and menu settles after setup so loading finishes before any check.
 */
package com.meldera.quiz.modules.menu

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldera.quiz.freshProcess
import com.meldera.quiz.model.User
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.modules.common.FlagsDialog
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.MusicService
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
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

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshProcess()

    private fun menu(): MenuActivity =
        Robolectric.buildActivity(MenuActivity::class.java, MenuActivity.createIntent(app)).setup().get().also { settle() }

    /**
     * The resource id Robolectric records for the drawable, telling which icon is shown.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /** Answers the next questions of the one selected category with the given states. */
    private fun answer(user: User, vararg states: Answered) {
        // The user's flags choose the category getNextQuestion draws from, so they are saved
        // before any state is written.
        MainManager.getInstance(app).updateUser(user)
        states.forEach { state ->
            DatabaseManager.getNextQuestion(app)!!.let { it.isAnswered = state.value; DatabaseManager.updateQuestion(app, it) }
        }
    }

    @Test
    fun menuShowsFiguresTogglesCategoriesAndDisablesPlayWhenNoneLeft() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        // The fifth flag, art, gets all four of its questions answered; the second, geography,
        // gets two.
        answer(User(false, false, false, false, true, false), Answered.CORRECT, Answered.CORRECT, Answered.CORRECT, Answered.WRONG)
        answer(User(false, true, false, false, false, false), Answered.CORRECT, Answered.WRONG)
        MainManager.getInstance(app).updateUser(User())
        PreferencesManager(app).score = 120
        PreferencesManager(app).brains = 7

        val menu = menu()
        assertEquals("120", menu.findViewById<TextView>(R.id.scoreText).text.toString())
        assertEquals("7", menu.findViewById<TextView>(R.id.brainsCountMenuText).text.toString())
        // 6 of 24 answered is 25% completed. 4 right out of 6 answered is 66.7%, shown as 66%.
        assertEquals("25% ${menu.getString(R.string.completed)}", menu.findViewById<TextView>(R.id.statistics1PercentageText).text.toString())
        assertEquals("66% ${menu.getString(R.string.correct)}", menu.findViewById<TextView>(R.id.statistics2PercentageText).text.toString())
        // Art (row 4) has nothing left: deselected, saved and shown as completed.
        assertFalse(MainManager.getInstance(app).user.isArtSelected)
        assertFalse(menu.viewModel.categoriesList[4].isSelectable)

        val list = menu.findViewById<RecyclerView>(R.id.categoriesList)
        // A 5000 px tall layout binds every row, so findViewHolderForAdapterPosition finds each
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.completedText).visibility)
        val play = menu.findViewById<View>(R.id.playButton)
        // Each remaining row is toggled off in turn. Play stays enabled until the last one goes
        // off and no category is selected.
        for (pos in listOf(0, 1, 2, 3, 5)) {
            assertTrue(play.isEnabled)
            val row = list.findViewHolderForAdapterPosition(pos)!!.itemView
            row.performClick()
            assertEquals(R.drawable.category_check_off, row.findViewById<ImageView>(R.id.itemCategoryButton).resId())
        }
        assertEquals(User(false, false, false, false, false, false), MainManager.getInstance(app).user)
        assertFalse(play.isEnabled)
    }

    @Test
    fun soundAndMusicTogglesFlipSettingIconAndService() {
        val menu = menu()
        val sound = menu.findViewById<ImageView>(R.id.soundImage)
        val music = menu.findViewById<ImageView>(R.id.musicImage)
        val prefs = PreferencesManager(app)

        sound.performClick()
        assertFalse(prefs.soundOn)
        assertEquals(R.drawable.speaker_off, sound.resId())
        sound.performClick()
        assertTrue(prefs.soundOn)
        assertEquals(R.drawable.speaker_on, sound.resId())

        music.performClick()
        assertFalse(prefs.musicOn)
        assertEquals(R.drawable.music_off, music.resId())
        // Turning music off stops the music service, and turning it on starts it again.
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        music.performClick()
        assertTrue(prefs.musicOn)
        assertEquals(R.drawable.music_on, music.resId())
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun choosingAFlagSavesTheLanguageAndRestartsAtTheSplashThatSeedsIt() {
        val menu = menu()
        menu.findViewById<View>(R.id.flagImageContainer).performClick()
        settle()
        // single() fails unless exactly one flags dialog is showing.
        val dialog = menu.supportFragmentManager.fragments.filterIsInstance<FlagsDialog>().single()
        val flags = dialog.requireView().findViewById<RecyclerView>(R.id.flagsRecycler)
        // The German row is found by the enum ordinal, which assumes the adapter lists languages
        // in enum order.
        flags.findViewHolderForAdapterPosition(Constants.Language.GERMAN.ordinal)!!.itemView
            .findViewById<View>(R.id.flagItemLayout).performClick()

        assertEquals("de", PreferencesManager(app).languageSelected)
        val restart = shadowOf(menu).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        // The restart clears the task. Running the splash with that intent then seeds a
        // 24-question bank in its own German database file.
        assertNotEquals(0, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        Robolectric.buildActivity(SplashActivity::class.java, restart).setup()
        settle()
        assertEquals(24, DatabaseManager.getCount(app))
        assertTrue(app.getDatabasePath("questions_de.db").exists())
    }
}
