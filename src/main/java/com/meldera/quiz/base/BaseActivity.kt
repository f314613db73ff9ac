package com.meldera.quiz.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.meldera.quiz.other.MusicService
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    lateinit var viewModel: VM
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // As in BaseFragment: the first type argument of the nearest generic superclass is the
        // ViewModel class, created through a provider scoped to this activity.
        var clazz: Class<*> = javaClass
        while (clazz.genericSuperclass !is ParameterizedType) {
            clazz = clazz.superclass!!
        }
        val type = clazz.genericSuperclass as ParameterizedType
        viewModel = ViewModelProvider(this).get(type.actualTypeArguments[0] as Class<VM>)

        setContentView(getLayoutResId())
        setViews()
    }

    /**
     * Layout xml id of the screen
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * Sets up the screen once its layout is set
     */
    protected abstract fun setViews()

    /**
     * Starts the background music
     */
    fun startSoundService() {
        startService(Intent(this, MusicService::class.java))
    }

    /**
     * Stops the background music
     */
    fun stopSoundService() {
        stopService(Intent(this, MusicService::class.java))
    }
}
