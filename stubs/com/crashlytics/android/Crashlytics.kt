// Stand-in for Fabric Crashlytics, which is not served here: a logged message goes to Android's
// log instead of a crash report service.
package com.crashlytics.android

import android.util.Log

object Crashlytics {

    fun log(priority: Int, tag: String?, msg: String?) {
        Log.println(priority, tag, msg.toString())
    }
}
