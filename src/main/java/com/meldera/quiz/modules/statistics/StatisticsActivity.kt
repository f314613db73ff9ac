/*
 * Shows the player's quiz statistics, a Google Play Games leaderboard and a banner ad. setViews
 * hides the summary container and the category block, registers an observer on
 * viewModel.statisticsList and then asks the view model for data. The first list entry fills the
 * fixed total row and is removed, and the remaining entries go to a RecyclerView once the
 * slide-down and fade-in animations finish. The leaderboard button uses the last signed-in Google
 * account and falls back to an interactive sign-in whose result, handled in onActivityResult,
 * retries the leaderboard. Each onResume tries a silent sign-in that submits the stored score, and
 * the banner is resumed in onResume and destroyed in onDestroy.
 */
package com.meldera.quiz.modules.statistics

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.views.StrokedTextView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.Statistics
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.GridSpacingItemDecoration
import com.meldera.quiz.other.views.ScaleButton
import com.meldera.quiz.repositories.PreferencesManager

class StatisticsActivity : BaseActivity<StatisticsViewModel>() {

    companion object {
        /**
         * onActivityResult compares against this code to recognise the sign-in result, so it must
         * stay different from RC_LEADERBOARD_UI.
         */
        const val RC_SIGN_IN: Int = 2632
        fun createIntent(context: Context) =
            Intent(context, StatisticsActivity::class.java)
    }

    /**
     * Passed when opening the leaderboard UI; onActivityResult only checks RC_SIGN_IN, so the
     * leaderboard's result is not acted on.
     */
    private val RC_LEADERBOARD_UI = 9004


    override fun setViews() {
        AdsSelector.getInstance()
            .preloadBanner(this, null, R.color.blue_bottom)
        AdsSelector.getInstance().showBanner(this)
        // Starts fully transparent so the slide-down animation in the observer is what reveals it.
        val container: ConstraintLayout = findViewById(R.id.achievement_container)
        container.alpha = 0F

        val statsCategoryItems: ConstraintLayout = findViewById(R.id.stats_categories)
        // INVISIBLE keeps its space in the layout while hidden, until the fade-in shows it.
        statsCategoryItems.visibility = View.INVISIBLE

        findViewById<ScaleButton>(R.id.statisticQuitButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })


        // Assumes a non-empty list with the overall totals at index 0; an empty list would throw
        // on the next line.
        viewModel.statisticsList.observe(this, object : Observer<ArrayList<Statistics>> {
            override fun onChanged(statisticsList: ArrayList<Statistics>) {
                // Fills the fixed total row; the text and percentage fields follow the same
                // pattern as StatisticsAdapter.ViewHolder.bind.
                val total = statisticsList[0]
                with(total) {
                    findViewById<StrokedTextView>(R.id.nameTotalLabel).text = nameStatisticLabel
                    findViewById<AppCompatTextView>(R.id.nameTotalText).text = nameStatisticText.toString()
                    findViewById<AppCompatTextView>(R.id.completedTotalText).text = asPercentage(completedPercentage)
                    findViewById<AppCompatTextView>(R.id.rightTotalText).text = right.toString()
                    findViewById<AppCompatTextView>(R.id.wrongTotalText).text = wrong.toString()
                    findViewById<AppCompatTextView>(R.id.percentageRightTotalLabel).text =
                        asPercentage(rightPercentage)
                    findViewById<AppCompatTextView>(R.id.percentageWrongTotalText).text =
                        asPercentage(wrongPercentage)
                }
                // Drops the totals entry from the same list object so the adapter only gets
                // category rows, e.g. a list of 5 reaches the RecyclerView as 4.
                statisticsList.removeAt(0)

                // Nested callbacks set the order: slide the container down, then fade in the
                // category block, and only then fill the RecyclerView.
                container.anim(AnimationManager.slideDown(300, 600F)) {
                    statsCategoryItems.anim(arrayOf(AnimationManager.fadeIn(300))) {
                        loadRecyclerView(statisticsList)
                    }
                }

            }
        })

        // Called after the observer is registered so the data that arrives is rendered.
        viewModel.getStatistics()


        findViewById<ScaleButton>(R.id.leaderboardButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLeaderboard()
            }
        })

        val scoreStatsText: StrokedTextView = findViewById(R.id.scoreStatsText)
        // Read once while the views are set up, so the shown score does not change while the
        // screen stays open.
        scoreStatsText.text = PreferencesManager(this).score.toString()
    }

    private fun showLeaderboard() {

        // No account means no leaderboard client can be made, so the interactive sign-in is
        // started instead.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null) {
            // player is signed in
            val leaderboardsClient = Games.getLeaderboardsClient(this, account)
            val leaderboardIntentTask = leaderboardsClient.getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener(OnSuccessListener {
                    // On success the task yields the leaderboard Intent, which is opened as a
                    // separate screen.
                    startActivityForResult(it, RC_LEADERBOARD_UI)
                })
                .addOnFailureListener(OnFailureListener {
                    // Any failure getting the intent, such as missing permissions, sends the
                    // player through sign-in, which reopens the leaderboard if it succeeds.
                    startSignInIntent()
                })
            if (leaderboardIntentTask == null) {
                // handle error
                startSignInIntent()
            }

        } else {
            //  player not signed in
            startSignInIntent()

        }

    }

    /**
     * Single-column grid spaced by the margin_cards dimension, converted to whole pixels with
     * toInt.
     */
    internal fun loadRecyclerView(statisticsList: ArrayList<Statistics>) {
        findViewById<RecyclerView>(R.id.statisticsRecycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.statisticsRecycler).layoutManager = GridLayoutManager(this, 1)

        findViewById<RecyclerView>(R.id.statisticsRecycler).addItemDecoration(
            GridSpacingItemDecoration(
                resources.getDimension(R.dimen.margin_cards).toInt()
            )
        )
        findViewById<RecyclerView>(R.id.statisticsRecycler).adapter = StatisticsAdapter(this, statisticsList)
    }

    /**
     * Appends a percent sign, e.g. 75 becomes "75%".
     */
    internal fun asPercentage(number: Int): String = "$number%"

    private fun signInSilently() {
        val signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this)
        // Only attempts a silent sign-in when the current account, possibly null, lacks the games
        // scopes; if it already has them nothing happens here, including no score submission.
        if (!GoogleSignIn.hasPermissions(googleSignInAccount, *signInOption.scopeArray)) {
            val signInClient = GoogleSignIn.getClient(this, signInOption)
            signInClient.silentSignIn().addOnCompleteListener(this, OnCompleteListener<GoogleSignInAccount> { task ->
                if (task.isSuccessful) {
                    // Re-reads the account so the one just produced by the silent sign-in is used.
                    val account = GoogleSignIn.getLastSignedInAccount(this)

                    if (account != null) {
                        // player is signed in
                        val leaderboardsClient = Games.getLeaderboardsClient(this, account)
                        // Sends the score stored in PreferencesManager to the leaderboard named by
                        // the leaderboard_id string resource.
                        leaderboardsClient.submitScore(

                            this.getString(R.string.leaderboard_id),
                            PreferencesManager(this).score
                        )

                    }

                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // The result may be null, which is why both branches below guard against it.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result!=null && result.isSuccess()) {
                // A successful sign-in goes straight back into the leaderboard flow.
                showLeaderboard()
            } else {
                // Shows the status message from the failed result, or "error" when it is null or
                // empty.
                var message = result?.status?.statusMessage
                if (message.isNullOrEmpty()) {
                    message = "error"
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startSignInIntent() {
        val signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        val intent = signInClient.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including after returning from the sign-in or leaderboard screens.
        signInSilently()
        AdsSelector.getInstance().resumeBanner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance()
            .destroyBanner(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_statistics
    }
}
