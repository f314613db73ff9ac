/*
 * Checks the statistics screen in two ways. The first test writes answers straight into the seeded
 * bank, then compares the totals and the first category row. The second follows the leaderboard
 * button through a sign-in request, feeds an OK result back and checks the leaderboard intent that
 * follows.
 */
package com.meldera.quiz.modules.statistics

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.meldera.quiz.freshProcess
import com.meldera.quiz.model.User
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.database.DatabaseManager
import com.meldera.quiz.settle
import com.pics.quiz.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshProcess()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun statisticsShowTheDatabaseFigures() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        settle()
        // Science: 2 right, 1 wrong of 4; geography: 1 right.
        mapOf(User(true, false, false, false, false, false) to listOf(Answered.CORRECT, Answered.CORRECT, Answered.WRONG),
            User(false, true, false, false, false, false) to listOf(Answered.CORRECT)).forEach { (user, states) ->
            MainManager.getInstance(app).updateUser(user)
            states.forEach { state ->
                DatabaseManager.getNextQuestion(app)!!.let { it.isAnswered = state.value; DatabaseManager.updateQuestion(app, it) }
            }
        }

        val stats = Robolectric.buildActivity(StatisticsActivity::class.java, StatisticsActivity.createIntent(app)).setup().get()
        settle()
        // 4 of 24 answered is 16.7%, shown as 16%; 3 are right and 1 is wrong.
        assertEquals(listOf("24", "16%", "3", "1"),
            listOf(R.id.nameTotalText, R.id.completedTotalText, R.id.rightTotalText, R.id.wrongTotalText).map { stats.text(it) })
        val list = stats.findViewById<RecyclerView>(R.id.statisticsRecycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        val science = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Science row: 3 of 4 answered is 75%. Of those 3, 2 right is 66% and 1 wrong is 33%.
        assertEquals(listOf(app.getString(R.string.science), "4", "75%", "2", "1", "66%", "33%"),
            listOf(R.id.nameStatisticLabel, R.id.nameStatisticText, R.id.completedStatisticText, R.id.rightStatisticText,
                R.id.wrongStatisticText, R.id.percentageRightStatisticLabel, R.id.percentageWrongStatisticText)
                .map { science.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun leaderboardSignsInFirstThenOpens() {
        val stats = Robolectric.buildActivity(StatisticsActivity::class.java, StatisticsActivity.createIntent(app)).setup().get()
        settle()
        stats.findViewById<View>(R.id.leaderboardButton).performClick()
        settle(2)
        // freshProcess clears the signed-in account, so the button first starts sign-in with
        // request code RC_SIGN_IN.
        val signIn = shadowOf(stats).nextStartedActivityForResult
        assertEquals(StatisticsActivity.RC_SIGN_IN, signIn.requestCode)
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.action)

        // An OK result carrying a default account lets the activity go on to the leaderboard with
        // the id from resources.
        shadowOf(stats).receiveResult(signIn.intent, Activity.RESULT_OK,
            Intent().putExtra(Auth.EXTRA_SIGN_IN_ACCOUNT, GoogleSignInAccount.createDefault()))
        settle(2)
        val board = shadowOf(stats).nextStartedActivityForResult.intent
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.action)
        assertEquals(app.getString(R.string.leaderboard_id), board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID))
    }
}
