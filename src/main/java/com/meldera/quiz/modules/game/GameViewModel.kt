/*
 * Runs one quiz question at a time. startQuestion loads the next question through a background
 * task, decrypts its text, shuffles the four answers into gameButtons and signals the view through
 * startQuestion. The view starts the countdown with startTimer. A CountDownTimer ticks every 200
 * ms into millisCountdown, and when it expires it sets questionFinished to TIME_FINISHED and calls
 * gameButtonClicked itself. Otherwise the caller sets questionFinished before calling
 * gameButtonClicked, which saves the outcome, changes score and brains through MainManager, and
 * posts highlight and sound events. Score and brains are read again from PreferencesManager on
 * every access.
 */
package com.meldera.quiz.modules.game

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.crypto.AESUtils
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import java.util.Random

class GameViewModel(application: Application): BaseViewModel(application) {

    /**
     * pauseTimer and stopTimer act only from Running, resumeTimer acts only from Paused, and
     * onFinish returns the state to Stopped.
     */
    enum class TimerState {
        Stopped, Paused, Running
    }

    /**
     * Reset to MILLISECONDS_PER_QUESTION when a question starts, updated on every tick and set to
     * 0 when the timer finishes.
     */
    private val _millisCountdown = MutableLiveData<Long>()
    val millisCountdown: LiveData<Long>
        get() = _millisCountdown

    /**
     * Becomes true once 4000 ms or less remain, and false when an answer stops the timer.
     */
    private val _animCountdown = MutableLiveData<Boolean>()
    val animCountdown: LiveData<Boolean>
        get() = _animCountdown

    private val _startQuestion = MutableLiveData<Boolean>()
    val startQuestion: LiveData<Boolean>
        get() = _startQuestion

    private val _enableButtons = MutableLiveData<Boolean>()
    val enableButtons: LiveData<Boolean>
        get() = _enableButtons

    /**
     * Holds whether the answer was right and the stored score. The score is read before
     * updateScore applies this question's points.
     */
    private val _isCorrectAnswered = MutableLiveData<Pair<Boolean, Int>>()
    val isCorrectAnswered: LiveData<Pair<Boolean, Int>>
        get() = _isCorrectAnswered

    /**
     * The first index is the correct button and the second is the wrongly picked one; either may
     * be null.
     */
    private val _buttonsToHighlight = MutableLiveData<Pair<Int?, Int?>>()
    val buttonsToHighlight: LiveData<Pair<Int?, Int?>>
        get() = _buttonsToHighlight

    private val _updateBrains = MutableLiveData<Int>()
    val updateBrains: LiveData<Int>
        get() = _updateBrains

    /**
     * Two distinct indexes of wrong answers, chosen in minus2Action.
     */
    private val _removeButtons = MutableLiveData<ArrayList<Int>>()
    val removeButtons: LiveData<ArrayList<Int>>
        get() = _removeButtons

    /**
     * The cost that was paid, or null when the player had too few brains.
     */
    private val _helpButtonAction = MutableLiveData<Constants.BrainsCost?>()
    val helpButtonAction: LiveData<Constants.BrainsCost?>
        get() = _helpButtonAction

    private val _playSound = MutableLiveData<Int>()
    val playSound: LiveData<Int>
        get() = _playSound

    /**
     * Reset to false by each new question, and consumed by the first wrong pick in
     * checkIfAnswerIsCorrect.
     */
    var secondChance: Boolean = false
    private var timer: CountDownTimer? = null
    private var timerState: TimerState = TimerState.Stopped

    /**
     * The value from the last tick. It is used as the resume point after a pause and as the time
     * bonus for a correct answer.
     */
    var millisUntilFinished: Long = 0

    private var animCountdownIsShaking = false

    /**
     * A new PreferencesManager is built on each read, so the value is always the one currently
     * stored.
     */
    val score: Int
        get() = PreferencesManager(context).score
    private val brains: Int
        get() = PreferencesManager(context).brains

    /**
     * After setGameButtons it holds four entries, and each index is the on-screen button position.
     */
    var gameButtons = ArrayList<GameButton>(4)

    var scoreToAdd: Int = 0

    var questionSelected: Question? = null
    var questionFinished: Constants.QuestionFinished? = null

    var adIsBeingShown = false // true while an ad is being shown

    /**
     * Starts a new question unless an ad is being shown
     */
    fun startQuestion(shouldSwipe: Boolean) {
        // While an ad is shown nothing is reset and no question loads.
        if (!adIsBeingShown) {
            questionFinished = null
            secondChance = false
            updateBrainsText()
            _millisCountdown.value = Constants.MILLISECONDS_PER_QUESTION
            animCountdownIsShaking = false
            // The first lambda fetches the next question and the second receives its result.
            dataBackgroundProcess({
                DatabaseManager.getNextQuestion(context)
            }, {
                // Any other result leaves the previous questionSelected in place and sends no
                // startQuestion event.
                if (it is Question) {
                    try {
                        // The stored answers, text and link are encrypted, so a decrypted copy is
                        // built. Category, difficulty and isAnswered pass through unchanged, and
                        // the id is copied in afterwards.
                        questionSelected = Question(
                            it.category,
                            AESUtils.decrypt(it.answer1, "AES_KEY_PLACEHOLDER"),
                            AESUtils.decrypt(it.answer2, "AES_KEY_PLACEHOLDER"),
                            AESUtils.decrypt(it.answer3, "AES_KEY_PLACEHOLDER"),
                            AESUtils.decrypt(it.answerCorrect, "AES_KEY_PLACEHOLDER"),
                            AESUtils.decrypt(it.question, "AES_KEY_PLACEHOLDER"),
                            it.difficulty,
                            AESUtils.decrypt(it.link, "AES_KEY_PLACEHOLDER"),
                            it.isAnswered
                        )
                        Log.d("randomQuestionPos", "final pos difficulty: ${it.difficulty}")
                        questionSelected?.id = it.id
                        setGameButtons(shouldSwipe)
                    } catch (e: Exception) {
                        Log.e("startQuestion", e.localizedMessage)
                    }
                }
            })
        }
    }

    /**
     * Set the brains text
     */
    fun updateBrainsText() {
        _updateBrains.value = brains
    }

    /**
     * function to:
     * 1) to calculate where to put the correct answer based on index
     */
    private fun setGameButtons(shouldSwipe: Boolean) {
        // The set keeps insertion order, so the first draw of each value fixes the button order.
        // For example, draws 3,3,1,4,2 give [3,1,4,2], which yields answer2, correct, answer3,
        // answer1, with the correct answer at index 1.
        val answers = mutableSetOf<Int>()
        while (answers.size < 4) { // clean duplicated values
            answers.add(Random().nextInt(4) + 1)
        }
        gameButtons.clear()
        for (answer in answers) {
            when(answer) {
                // A null question produces empty button text.
                1 -> gameButtons.add(GameButton(questionSelected?.answerCorrect ?: "", true))
                2 -> gameButtons.add(GameButton(questionSelected?.answer1 ?: "", false))
                3 -> gameButtons.add(GameButton(questionSelected?.answer2 ?: "", false))
                4 -> gameButtons.add(GameButton(questionSelected?.answer3 ?: "", false))
            }
        }
        _startQuestion.value = shouldSwipe
    }

    /**
     * Method called when click on minus 2 button
     * Makes the 2 wrong answers invisible
     */
    fun minus2Action() {
        // Random indexes are drawn until there are two distinct wrong ones. With the correct
        // answer at 2, draws 2,0,0,3 give [0,3].
        val answersToRemove = ArrayList<Int>(2)
        while (answersToRemove.size < 2) {
            val randomPos = (0..3).random()
            if (!answersToRemove.contains(randomPos)) {
                if (!gameButtons[randomPos].isCorrect) { // doesn't add right answer
                    answersToRemove.add(randomPos)
                }
            }
        }
        _removeButtons.value = answersToRemove
    }

    /**
     * This is called whenever a game button has been clicked so the score can be updated
     * and button can be highlighted accordingly
     */
    fun gameButtonClicked() {
        // With a second chance active, a wrong pick keeps the timer running and the buttons
        // enabled so another answer can be picked. checkIfAnswerIsCorrect clears the flag after
        // it. The four button values come first in QuestionFinished, in button order.
        val pos = questionFinished?.ordinal ?: 0
        // For example, with a second chance and a wrong second button, the ordinal is 1 and not
        // correct, so the timer keeps running.
        if (!secondChance || pos > 3 || gameButtons[pos].isCorrect) {
            stopTimer()
            _animCountdown.value = false
            _enableButtons.value = false
        }
        // A null questionFinished falls through to the empty else branch.
        when (questionFinished) {
            Constants.QuestionFinished.BUTTON_1_CLICKED -> {
                checkIfAnswerIsCorrect(0)
            }
            Constants.QuestionFinished.BUTTON_2_CLICKED -> {
                checkIfAnswerIsCorrect(1)
            }
            Constants.QuestionFinished.BUTTON_3_CLICKED -> {
                checkIfAnswerIsCorrect(2)
            }
            Constants.QuestionFinished.BUTTON_4_CLICKED -> {
                checkIfAnswerIsCorrect(3)
            }
            // A time-out is scored and saved like a wrong answer, but only the correct button is
            // highlighted.
            Constants.QuestionFinished.TIME_FINISHED -> { // time finished
                scoreToAdd = Constants.SCORE_FACTOR_NEGATIVE
                markQuestionAs(Question.Companion.Answered.WRONG, scoreToAdd)
                _isCorrectAnswered.value = Pair(false, score)
                updateScore(false)
                _playSound.value = R.raw.wrong
                // Exactly one button is correct, so exactly one branch fires.
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(0, null)
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, null)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, null)
                }  else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, null)
                }
            }
            // Skipping saves the question as NOT_ANSWERED with 0 points. Because its ordinal is
            // above 3, the timer was already stopped.
            Constants.QuestionFinished.NEXT_QUESTION -> { // pass to next question
                scoreToAdd = 0
                markQuestionAs(Question.Companion.Answered.NOT_ANSWERED, scoreToAdd)
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(0, null)
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, null)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, null)
                }  else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, null)
                }
                // The no-argument Handler posts to the calling thread's looper, so the correct
                // answer stays highlighted for 1000 ms before startQuestion(true) runs.
                Handler().postDelayed({ // start the next question after a delay
                    startQuestion(true)
                }, 1000L)

            }
            else -> {}
        }
    }

    /**
     * Checks if answer is correct, wrong or if 2nd chance was selected
     */
    private fun checkIfAnswerIsCorrect(buttonPos: Int) {
        when {
            // clicked correct answer
            gameButtons[buttonPos].isCorrect -> {
                // A correct answer earns one brain plus points for each whole second left. For
                // example, 7800 ms left counts as 7 seconds times
                // SCORE_FACTOR_POSITIVE_PER_SECOND.
                MainManager.getInstance(context).addBrains(1)
                scoreToAdd = Constants.SCORE_FACTOR_POSITIVE_PER_SECOND * (millisUntilFinished / 1000).toInt()
                markQuestionAs(Question.Companion.Answered.CORRECT, scoreToAdd)
                _isCorrectAnswered.value = Pair(true, score)
                updateScore(true)
                _playSound.value = R.raw.right
                _buttonsToHighlight.value = Pair(buttonPos, null)
            }
            // With a second chance, the score is unchanged, nothing is saved and only the wrong
            // button is highlighted. Clearing the flag makes the next wrong pick end the question.
            secondChance -> { // clicked wrong answer but has 2nd chance power up
                secondChance = false
                _buttonsToHighlight.value = Pair(null, buttonPos)
            }
            else -> { // clicked wrong answer
                scoreToAdd = Constants.SCORE_FACTOR_NEGATIVE
                markQuestionAs(Question.Companion.Answered.WRONG, scoreToAdd)
                _isCorrectAnswered.value = Pair(false, score)
                updateScore(false)
                _playSound.value = R.raw.wrong
                if (gameButtons[0].isCorrect) {
                    _buttonsToHighlight.value = Pair(0, buttonPos)
                } else if (gameButtons[1].isCorrect) {
                    _buttonsToHighlight.value = Pair(1, buttonPos)
                } else if (gameButtons[2].isCorrect) {
                    _buttonsToHighlight.value = Pair(2, buttonPos)
                }  else if (gameButtons[3].isCorrect) {
                    _buttonsToHighlight.value = Pair(3, buttonPos)
                }
            }
        }
    }

    /**
     * Marks the selected question with the given answered state and score and saves it
     */
    private fun markQuestionAs(answered: Question.Companion.Answered, score: Int) {
        // Without a selected question nothing is saved. The score parameter shadows the score
        // property.
        questionSelected?.let {
            it.isAnswered = answered.value
            it.score = score
            // Only a background job is passed, with no callback for its result.
            dataBackgroundProcess({
                DatabaseManager.updateQuestion(context, it)
            })
        }
    }

    /**
     * Changes the current score
     */
    private fun updateScore(shouldAdd: Boolean) {
        // The bonus is recomputed from millisUntilFinished in the same way as scoreToAdd in
        // checkIfAnswerIsCorrect.
        if (shouldAdd) {
            MainManager.getInstance(context)
                .addScore(Constants.SCORE_FACTOR_POSITIVE_PER_SECOND * (millisUntilFinished / 1000).toInt())
        } else {
            MainManager.getInstance(context).addScore(-Constants.SCORE_FACTOR_NEGATIVE)
        }
    }

    /**
     * Method called when click on one of the help buttons
     */
    fun helpButtonClicked(cost: Constants.BrainsCost) {
        // The check uses the freshly stored brains. On success the cost is deducted and the brains
        // text refreshed. Otherwise the timer is paused and stays paused until resumeTimer is
        // called.
        if (PreferencesManager(context).brains >= cost.value) { // player has enough brains
            MainManager.getInstance(context).addBrains(-cost.value)
            updateBrainsText()
            _playSound.value = R.raw.help_button
            _helpButtonAction.value = cost
        } else {
            pauseTimer()
            _helpButtonAction.value = null // not enough brains
        }
    }

    /**
     * Function to initialize countdown with the total of the args
     */
    private fun initCountdown(millisInFuture: Long) {
        // A zero or negative duration starts nothing and leaves timerState unchanged.
        if (millisInFuture > 0) {
            timerState = TimerState.Running
            timer = object : CountDownTimer(millisInFuture, 200) {
                override fun onTick(millisUntilFinished: Long) {
                    this@GameViewModel.millisUntilFinished = millisUntilFinished
                    updateCountdown()
                }
                // onFinish gets no remaining time, so updateCountdown reposts the last tick's
                // value before 0 overwrites it.
                override fun onFinish() {
                    updateCountdown()
                    _millisCountdown.value = 0
                    timerState = TimerState.Stopped
                    // A time-out is routed through the same path as a button click.
                    questionFinished = Constants.QuestionFinished.TIME_FINISHED
                    gameButtonClicked()
                }
            }
            timer?.start()
        }
    }

    /**
     * A resume continues from the last tick's remaining time; otherwise the full question time is
     * used.
     */
    fun startTimer(resume: Boolean) {
        if (resume) {
            initCountdown(this.millisUntilFinished)
        } else {
            initCountdown(Constants.MILLISECONDS_PER_QUESTION)
        }
    }

    /**
     * Function used to start the timer again if not running
     */
    fun resumeTimer() {
        // When the timer is Stopped or Running, this call is ignored.
        if (timerState == TimerState.Paused) {
            startTimer(true)
        }
    }

    /**
     * Pauses countdown timer when up brains popup is shown
     */
    fun pauseTimer() {
        // Cancelling keeps millisUntilFinished at the last tick, so a later resume continues from
        // there.
        if (timerState == TimerState.Running) {
            timerState = TimerState.Paused
            timer?.cancel()
        }
    }

    /**
     * Stop timer completely
     */
    private fun stopTimer() {
        // After a stop, resumeTimer does nothing until a new startTimer call.
        if (timerState == TimerState.Running) {
            timerState = TimerState.Stopped
            timer?.cancel()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling stops further ticks and onFinish after the ViewModel is cleared.
        timer?.cancel()
    }

    /**
     * Updates the timer clock
     */
    private fun updateCountdown() {
        _millisCountdown.value = millisUntilFinished
        // The bip plays once per question because the flag is reset only in startQuestion.
        if (millisUntilFinished <= 4000 && !animCountdownIsShaking) {
            _playSound.value = R.raw.bip
            animCountdownIsShaking = true
            _animCountdown.value = true
        }
    }
}
