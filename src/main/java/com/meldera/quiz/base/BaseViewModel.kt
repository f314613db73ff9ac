package com.meldera.quiz.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import java.lang.reflect.ParameterizedType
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
        /**
         * The ViewModel class that a BaseActivity or BaseFragment subclass binds. The first type
         * argument of the nearest generic superclass is taken, so subclasses must bind a concrete
         * ViewModel class there.
         */
        @Suppress("UNCHECKED_CAST")
        fun <VM : BaseViewModel> classBoundBy(owner: Class<*>): Class<VM> {
            // Walk up the hierarchy to the class that binds VM
            var clazz: Class<*> = owner
            while (clazz.genericSuperclass !is ParameterizedType) {
                clazz = clazz.superclass!!
            }
            val type = clazz.genericSuperclass as ParameterizedType
            return type.actualTypeArguments[0] as Class<VM>
        }

        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
