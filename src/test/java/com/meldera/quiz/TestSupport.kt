package com.meldera.quiz

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.ReportManager
import com.meldera.quiz.other.SingletonHolder
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets the work of a screen run: in turns, the background worker gets time and the main looper
 * runs what is posted, with its clock moved on by [stepMillis] (delays, animations, timers).
 */
fun settle(turns: Int = 20, stepMillis: Long = 200) = repeat(turns) {
    Thread.sleep(30)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
}

/**
 * Robolectric gives each test a new application in the same JVM: the process-wide state that a
 * real launch starts without is cleared (singletons and the view model factory holding the old
 * application, the stores of the billing and sign-in stand-ins).
 */
fun freshProcess() {
    val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
    listOf(MainManager, ReportManager).forEach { instance.set(it, null) }
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    BillingClient.clearTestStore()
    GoogleSignIn.setTestAccount(null)
}
