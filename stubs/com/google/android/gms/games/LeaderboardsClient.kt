// Stand-in for LeaderboardsClient of play-services-games, which is not served here: no leaderboard
// service is rebuilt. The leaderboard intent names its leaderboard id (action ACTION_SHOW_LEADERBOARD,
// extra EXTRA_LEADERBOARD_ID); nothing here answers it. Submitted scores are kept in memory per
// leaderboard id.
//
// Test hook (static, so clear it between tests):
//     LeaderboardsClient.submittedScores: MutableMap<String, Int>  - leaderboard id to last score
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LeaderboardsClient {

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
        Tasks.forResult(Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId))

    fun submitScore(leaderboardId: String, score: Int) {
        submittedScores[leaderboardId] = score
    }

    companion object {
        const val ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"
        const val EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID"

        val submittedScores = HashMap<String, Int>()
    }
}
