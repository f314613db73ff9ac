/*
 * Wraps PreferencesManager to read and update the stored user, brains and score. Each access
 * builds a fresh PreferencesManager, so nothing is cached here. A single instance per process
 * comes from SingletonHolder.
 */
package com.meldera.quiz.other

import android.content.Context
import com.meldera.quiz.model.User
import com.meldera.quiz.repositories.PreferencesManager

class MainManager private constructor(val context: Context) {

    fun updateUser(user: User) {
        PreferencesManager(context).setUser(user)
    }

    /**
     * The user is read from preferences on every call; changes are kept only through updateUser.
     */
    val user: User
        get() = PreferencesManager(context).getUser()

    /**
     * Brains floor at 0: with 3 stored, adding -5 stores -2 and then resets it to 0.
     */
    fun addBrains(brainsToAdd: Int) {
        PreferencesManager(context).setBrains(PreferencesManager(context).getBrains() + brainsToAdd)
        if (PreferencesManager(context).getBrains() < 0)
            PreferencesManager(context).setBrains(0)
    }

    /**
     * A change that would take the score below zero is skipped entirely. With 5 stored and -8
     * given, the score stays 5.
     */
    fun addScore(scoreToAdd: Int) {
        var score = 0
        if (PreferencesManager(context).getScore() + scoreToAdd < 0)
            score = 0
        else
            score = scoreToAdd
        PreferencesManager(context).setScore(PreferencesManager(context).getScore() + score)
    }

    companion object : SingletonHolder<MainManager, Context>(::MainManager)
}
