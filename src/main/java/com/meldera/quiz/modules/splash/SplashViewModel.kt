/*
 * Decides at launch whether the question database must be seeded, and reports progress to
 * observers through the initGame and error LiveData. loadGame passes a stored-question count
 * through dataBackgroundProcess; a zero or non-Int result leads to loadDB, which parses the
 * bundled JSON asset, sorts the questions and inserts them. A separate one-second timer also sets
 * initGame, so observers can receive it before content is ready and should check appContentLoaded
 * and animsFinished.
 */
package com.meldera.quiz.modules.splash

import android.app.Application
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.QuestionJson
import com.meldera.quiz.other.loadJsonFromAsset
import com.meldera.quiz.repositories.database.DatabaseManager

class SplashViewModel(application: Application) : BaseViewModel(application) {
    private val _error = MutableLiveData<Boolean>()
    private val _initGame = MutableLiveData<Boolean>()

    var appContentLoaded = false
    var animsFinished = false

    val error: LiveData<Boolean> get() = _error
    val initGame: LiveData<Boolean> get() = _initGame

    fun animsFinished() {
        animsFinished = true
        _initGame.value = true
    }

    fun loadGame() {
        // Use the stored questions if any exist, otherwise seed the database from assets
        dataBackgroundProcess(
            { DatabaseManager.getCount(context) }, {
                if (it is Int && it > 0) {
                    appContentLoaded = true
                    _initGame.value = true
                } else {
                    loadDB()
                }
            })

        // Handler() binds to the calling thread's Looper, so loadGame must run on a thread that
        // has one.
        Handler().postDelayed({
            animsFinished()
        }, 1000)
    }

    private fun loadDB() {
        val questions = arrayListOf<Question>()
        val data = loadJsonFromAsset(context)
        val gson = Gson()

        val questionsRaw = gson.fromJson(data, Array<QuestionJson>::class.java)

        questionsRaw.forEach { q ->
            questions.add(
                Question(
                    q.category, q.answer1, q.answer2, q.answer3, q.answerCorrect, q.question, q.difficulty, q.link
                )
            )
        }

        // sortBy is stable, so questions of equal difficulty keep their asset order.
        if (questions.size > 1) {
            questions.sortBy { q -> q.difficulty }
        }

        dataBackgroundProcess(
            { DatabaseManager.addQuestions(context, questions) }, {
                // A result that is not a LongArray sets neither initGame nor error.
                if (it is LongArray) {
                    if (it.size > 0) {
                        appContentLoaded = true
                        _initGame.value = true
                    } else {
                        _error.value = true
                    }
                }
            })
    }

    companion object {
        private const val TAG = "SplashViewModel"
    }
}
