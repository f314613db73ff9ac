package com.meldera.quiz.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.meldera.quiz.other.MusicService

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    lateinit var viewModel: VM
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel is created through a provider scoped to this activity.
        viewModel = ViewModelProvider(this).get(BaseViewModel.classBoundBy<VM>(javaClass))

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
