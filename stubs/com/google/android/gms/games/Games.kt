// Stand-in for Games of play-services-games, which is not served here: hands out a leaderboards
// client for a signed-in account.
package com.google.android.gms.games

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Games {

    fun getLeaderboardsClient(activity: Activity, account: GoogleSignInAccount): LeaderboardsClient =
        LeaderboardsClient()
}
