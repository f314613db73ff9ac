// Stand-in for the maker's library entry points (com.enrasoft.lib), which are not served here: no
// cookies banner and no rate prompt show; the quit screen just leaves the app.
package com.enrasoft.lib

import android.app.Activity

object EnrasoftLib {

    fun showCookiesView(activity: Activity) {}

    fun tryToShowRate(activity: Activity, appName: String, iconRes: Int) {}

    /** The app is left: [activity] finishes. */
    fun showQuitApps(activity: Activity) {
        activity.finish()
    }
}
