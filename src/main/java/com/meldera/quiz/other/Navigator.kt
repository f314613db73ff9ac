/*
 * Gathers the screen transitions that activities launch. Each method builds its target's Intent
 * with that screen's createIntent and starts it from the given activity. The game, shop and
 * statistics screens stack on the current task.
 */
package com.meldera.quiz.other

import android.app.Activity
import android.content.Intent
import com.meldera.quiz.modules.game.GameActivity
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.modules.statistics.StatisticsActivity

object Navigator {
    fun startGameActivity(activity: Activity) {
        activity.startActivity(GameActivity.createIntent(activity))
    }

    fun startShopActivity(activity: Activity) {
        activity.startActivity(ShopActivity.createIntent(activity))
    }

    fun startStatisticsActivity(activity: Activity) {
        activity.startActivity(StatisticsActivity.createIntent(activity))
    }

    /**
     * Restarts the app from the splash, clearing the task (after a language change or once ads are
     * removed).
     */
    fun startSplashActivity(activity: Activity) {
        // NEW_TASK together with CLEAR_TASK finishes every activity of the current task before the
        // splash starts, so Back cannot return to the old screens.
        activity.startActivity(
            SplashActivity.createIntent(activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
