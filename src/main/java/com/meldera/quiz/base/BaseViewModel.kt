package com.meldera.quiz.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import java.util.concurrent.Executors

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context = application.applicationContext

    /**
     * Receives the fragment's arguments (BaseFragment).
     */
    open fun initialData(bundle: Bundle) {}

    /**
     * Runs method on a background thread and hands its result to completion on the main thread.
     */
    fun dataBackgroundProcess(method: () -> Any?, completion: (Any?) -> Unit = {}) {
        executor.execute {
            val result = method()
            mainHandler.post { completion(result) }
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
