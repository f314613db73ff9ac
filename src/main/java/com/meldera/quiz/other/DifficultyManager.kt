/*
 * Keeps an adaptive difficulty level in preferences and uses it to pick a random position among
 * the unanswered questions of the chosen categories. Each call first reads the answer history from
 * DatabaseManager and may shift five stored cumulative thresholds. It then rolls a number from 0
 * to 99 against those thresholds to choose a percentage band. It returns a position drawn from
 * that band of the unanswered count.
 */
package com.meldera.quiz.other

import android.content.Context
import android.util.Log
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import kotlin.random.Random

object DifficultyManager {
    /**
     * The correct-answer percentage band, in whole percent, inside which the stored thresholds are
     * left unchanged.
     */
    const val LOWER_LIMIT = 65
    const val UPPER_LIMIT = 80

    const val REALLY_EASY_UNTIL_INIT = 30
    const val EASY_UNTIL_INIT = 60
    const val MEDIUM_UNTIL_INIT = 75
    const val MEDIUM_HARD_UNTIL_INIT = 90
    const val HARD_UNTIL_INIT = 100

    /**
     * Calls are not side-effect free: each call with more than six answers shifts the persisted
     * thresholds again, even if no new answer was recorded since the previous call.
     */
    fun randomQuestionPos(context: Context, categories: ArrayList<String>): Int {
        val answeredCount = DatabaseManager.getAnsweredCount(context)
        // The thresholds are only adapted once there is enough history; with six answers or fewer
        // they are used exactly as stored.
        if (answeredCount > 6) {
            // Integer division truncates, so 10 answered with 6 correct gives 60, which is below
            // LOWER_LIMIT.
            val percentageCorrect = DatabaseManager.getCorrectAnsweredCount(context) * 100/ answeredCount
            Log.d("randomQuestionPos", "___________________________________________________")
            Log.d("randomQuestionPos", "percentageCorrect: $percentageCorrect")
            if (percentageCorrect < LOWER_LIMIT) {
                // A low score raises every threshold, by more for the earlier bands. More rolls
                // then land in the easier bands, and each value is capped at 100.
                PreferencesManager(context).setReallyEasyUntil(Math.min(100, PreferencesManager(context).getReallyEasyUntil() + 4))
                PreferencesManager(context).setEasyUntil(Math.min(100, PreferencesManager(context).getEasyUntil() + 3))
                PreferencesManager(context).setMediumUntil(Math.min(100, PreferencesManager(context).getMediumUntil() + 2))
                PreferencesManager(context).setMediumHardUntil(Math.min(100, PreferencesManager(context).getMediumHardUntil() + 1))
                PreferencesManager(context).setHardUntil(Math.min(100, PreferencesManager(context).getHardUntil() + 1))
            } else if (percentageCorrect > UPPER_LIMIT) {
                // A high score lowers the thresholds by the same steps, floored at 0, so more
                // rolls fall through to the later bands.
                PreferencesManager(context).setReallyEasyUntil(Math.max(0, PreferencesManager(context).getReallyEasyUntil() - 4))
                PreferencesManager(context).setEasyUntil(Math.max(0, PreferencesManager(context).getEasyUntil() - 3))
                PreferencesManager(context).setMediumUntil(Math.max(0, PreferencesManager(context).getMediumUntil() - 2))
                PreferencesManager(context).setMediumHardUntil(Math.max(0, PreferencesManager(context).getMediumHardUntil() - 1))
                PreferencesManager(context).setHardUntil(Math.max(0, PreferencesManager(context).getHardUntil() - 1))
            }
        }

        // Only questions not yet answered in the given categories are counted. The result scales
        // the percentage band chosen below.
        val notAnsweredCount = DatabaseManager.getNotAnsweredCount(context, categories)

        Log.d("randomQuestionPos", "reallyEasyUntil: " + PreferencesManager(context).getReallyEasyUntil())
        Log.d("randomQuestionPos", "easyPercentage: " + PreferencesManager(context).getEasyUntil())
        Log.d("randomQuestionPos", "mediumPercentage: " + PreferencesManager(context).getMediumUntil())
        Log.d("randomQuestionPos", "mediumHardPercentage: " + PreferencesManager(context).getMediumHardUntil())
        Log.d("randomQuestionPos", "hardPercentage: " + PreferencesManager(context).getHardUntil())
        // The roll covers 0 to 99 inclusive, so a threshold of 100 catches every roll that reaches
        // it.
        val randomLevel = (0..99).random()

        // The thresholds are cumulative: the first one the roll is below selects the band. For
        // example, with reallyEasy 30 and easy 60, a roll of 45 gives 7–15 percent. The hard
        // threshold is never compared, so any roll not caught earlier takes 50–100.
        val pair: Pair<Double, Double> = when {
            randomLevel < PreferencesManager(context).getReallyEasyUntil() -> {
                Pair(0.0, 7.0)
            }
            randomLevel < PreferencesManager(context).getEasyUntil() -> {
                Pair(7.0, 15.0)
            }
            randomLevel < PreferencesManager(context).getMediumUntil() -> {
                Pair(15.0, 25.0)
            }
            randomLevel < PreferencesManager(context).getMediumHardUntil() -> {
                Pair(25.0, 50.0)
            }
            else -> {
                Pair(50.0, 100.0)
            }
        }
        // Falls back to position 1 when the range is empty
        return try {
            // With 200 unanswered questions and band 15–25, this draws from 30 up to 50
            // (exclusive) and truncates to an Int in 30..49.
            val pos = (Random.nextDouble(pair.first * notAnsweredCount/100, pair.second * notAnsweredCount/100)).toInt()
            Log.d("randomQuestionPos", "final pos: $pos")
            pos
        } catch (e: IllegalArgumentException) {
            1
        }
    }
}
