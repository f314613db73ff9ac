package com.meldera.quiz.modules.splash

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Observer
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.repositories.PreferencesManager

/**
 * The launcher: seeds the question bank if needed, then opens the menu.
 */
class SplashActivity : BaseActivity<SplashViewModel>() {

    companion object {
        fun createIntent(context: Context) = Intent(context, SplashActivity::class.java)
    }

    private var menuOpened = false

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun setViews() {
        // The music setting and the sound agree from the start.
        if (PreferencesManager(this).musicOn) {
            startSoundService()
        }

        // initGame fires for the loaded data and for the animation time; the menu opens once both
        // hold.
        viewModel.initGame.observe(this, Observer {
            if (viewModel.appContentLoaded && viewModel.animsFinished && !menuOpened) {
                menuOpened = true
                startActivity(MenuActivity.createIntent(this))
                finish()
            }
        })
        viewModel.error.observe(this, Observer {
            Toast.makeText(this, R.string.questions_not_loaded, Toast.LENGTH_LONG).show()
        })

        viewModel.loadGame()
    }
}
