// Stand-in for the maker's analytics helper (com.enrasoft.lib), which is not served here: it hands
// each event on to Firebase Analytics, which is real.
package com.enrasoft.lib

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics {

    /** Logs [event] with one parameter, [key] = [value]. */
    fun trackEvent(context: Context, event: String, key: String, value: String) {
        val bundle = Bundle()
        bundle.putString(key, value)
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }
}
