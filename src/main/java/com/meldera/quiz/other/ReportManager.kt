package com.meldera.quiz.other

import android.content.Context
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Class that manages analytics and crash reporting
 *
 * @property context the context used for Firebase Analytics
 */
class ReportManager private constructor(val context: Context) {

    /**
     * Sends a report to Firebase Analytics.
     *
     * ### Usage example:
     * ```
     *      val params = HashMap<String, String>()
     *      params["subject"] = QUIZ_TYPE_GENERAL
     *      params["points_added"] = "$scoreToAdd"
     *      params["total_points"] = "$totalPoints"
     *      params["difficulty_level"] = difficulty.toString()
     *      ReportManager.getInstance(this).report("points_added", map = params)
     * ```
     *
     * @param name Corresponds to the action/behaviour who generated the report
     * @param action Corresponds to the action/behaviour who generated the report
     * @param label Name of the screen where the action/behaviour was triggered from
     * @param map Set of parameters who needs to be added to the report
     */
    fun report(name: String, action: String? = null, label: String? = null, map: HashMap<String, String>? = null) {
        // Action and label are always present in the bundle, null when not given.
        val bundle = Bundle()
        bundle.putString("action", action)
        bundle.putString("label", label)
        // Adds all the params received
        map?.let {
            // Map entries go in after action and label, so a map key "action" or "label" replaces
            // them.
            for (param in it) {
                bundle.putString(param.key, param.value)
            }
        }
        // Sends the report to Firebase
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle)
    }

    /**
     * Logs the message to Crashlytics. An IllegalStateException from Crashlytics never reaches the
     * caller.
     */
    fun crashReport(message: String?) {
        try {
            Crashlytics.log(1, "ERROR", message)
        } catch (e: IllegalStateException) {
            // Ignored when Crashlytics can't log
        }
    }

    /**
     * Only the message is sent, not the stack trace. A null message is passed on as null.
     */
    fun crashReport(ex: Exception) {
        crashReport(ex.message)
    }

    // Allows to call ReportManager with getInstance(context)
    companion object : SingletonHolder<ReportManager, Context>(::ReportManager)
}
