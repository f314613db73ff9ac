/*
 * Runs the game screen for a quiz round and turns the view model's LiveData signals into view
 * changes, animations, dialogs and sounds. setViews prepares the ads, starts the chained intro in
 * initScreenViews, registers every observer and wires the click listeners. Each question runs in a
 * fixed order: startQuestion resets the card, the category name fades through the top bar, and
 * only then do the timer and buttons start. An answer stops the button shakes, may fly a brain
 * image to the counter and steps the score, then asks the view model for the next question.
 * Lifecycle callbacks, dialogs and interstitial ads pause and resume the view model's timer.
 */
package com.meldera.quiz.modules.game

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer

import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.Analytics
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.other.__AnimationListener
import com.meldera.quiz.repositories.PreferencesManager
import kotlinx.android.synthetic.main.activity_game.*

class GameActivity : BaseActivity<GameViewModel>(), GenericDialog.GenericDialogListener, AdsSelector.InterstitialListener {

    // The two listener tags are passed to GenericDialog and come back through
    // onGenericDialogRightClicked, which uses them to choose between finishing the screen and
    // opening the shop.
    companion object {
        const val CLOSE_LISTENER = "close_listener"
        const val NO_BRAINS_GAME_LISTENER = "no_brains"
        fun createIntent(context: Context): Intent {
            return Intent(context, GameActivity::class.java)
        }
    }

    // Holds how many points are still to be shown in the score animation. The isCorrectAnswered
    // observer sets it, and each step of addScoreTextByOne lowers it until it is no longer
    // positive.
    internal var remainScoreToAddOrSubtract = 0

    // The ad setup and initScreenViews run before the observers are registered. The first question
    // is requested only at the end of the intro animation chain, so the observers are in place
    // before any question signal is posted.
    override fun setViews() {

        AdsSelector.getInstance().preloadBanner(this, null, R.color.blue_bottom)
        AdsSelector.getInstance().setInterstitial(this, Constants.SECONDS_TO_SHOW_AD, getString(R.string.admob_interstitial_id), this)
        initScreenViews()

        viewModel.millisCountdown.observe(this, Observer {
            // Milliseconds become whole seconds by integer division, so 11999 ms shows as "11"
            // while the progress bar keeps the full millisecond value.
            timerText.text = (it / 1000).toString()
            countdownProgressBar.setProgressWithAnimation(it)
        })

        // A true value means a previous card is still on screen. The card container swipes left
        // first and the new question is filled in only when that animation ends.
        viewModel.startQuestion.observe(this, Observer { isSecondQuestion ->
            if (isSecondQuestion) {
                cardContainer.anim(AnimationManager.swipeLeft(), myOnAnimationEnd = {
                    startQuestion()
                })
            } else {
                startQuestion()
            }
        })

        viewModel.animCountdown.observe(this, Observer {
            // The countdown container shakes while the flag is true, and clearing the animation
            // stops the shake at once.
            if (it) countdownContainer.anim(AnimationManager.shake())
            else countdownContainer.clearAnimation()
        })

        viewModel.enableButtons.observe(this, Observer {
            enableButtons(it)
        })

        viewModel.updateBrains.observe(this, Observer {
            brainsCountMenuText.text = it.toString()
        })

        viewModel.isCorrectAnswered.observe(this, Observer {
            // This clears any shake left on the answer buttons by the PLUS_2 help before the
            // result is animated.
            stopButtonsAnim()

            if (it.first) {
                createBrainImageToAnimOut()
            }
            // Must be assigned before addScoreTextByOne, which reads and consumes it. If
            // scoreToAdd is zero or negative, no step animation runs and the next question is
            // requested straight away.
            remainScoreToAddOrSubtract = viewModel.scoreToAdd

            // The second value of the pair is the score shown now, which is the starting point for
            // the step animation. When the steps end, startQuestion(true) is requested so the
            // answered card swipes out.
            addScoreTextByOne(it.first, it.second) {
                viewModel.startQuestion(true)
            }
        })

        viewModel.removeButtons.observe(this, Observer {
            removeButtons(it)
        })

        // The first index of the pair gets the right style and the second gets the wrong style. An
        // index outside 0..3 matches no branch and leaves every button as it is.
        viewModel.buttonsToHighlight.observe(this, Observer { highlight ->
            when (highlight.first) {
                0 -> {
                    setGameButtonRight(game1button)
                }
                1 -> {
                    setGameButtonRight(game2button)
                }
                2 -> {
                    setGameButtonRight(game3button)
                }
                3 -> {
                    setGameButtonRight(game4button)
                }
            }
            when (highlight.second) {
                0 -> {
                    setGameButtonWrong(game1button)
                }
                1 -> {
                    setGameButtonWrong(game2button)
                }
                2 -> {
                    setGameButtonWrong(game3button)
                }
                3 -> {
                    setGameButtonWrong(game4button)
                }
            }
        })

        // A null action means the help could not be paid for, so the not-enough-brains dialog
        // opens. The help buttons that are disabled here come back when enableButtons(true) runs
        // for the next question.
        viewModel.helpButtonAction.observe(this, Observer {
            when (it) {
                Constants.BrainsCost.PLUS_2 -> {
                    // PLUS_2 and MINUS_2 disable each other, so only one of the two can be used
                    // per question. The answer buttons shake with slightly different periods so
                    // they do not move in step.
                    viewModel.secondChance = true
                    helpPlus2Button.isEnabled = false
                    helpMinus2Button.isEnabled = false
                    game1button.anim(AnimationManager.shakeButtons(100))
                    game2button.anim(AnimationManager.shakeButtons(110))
                    game3button.anim(AnimationManager.shakeButtons(120))
                    game4button.anim(AnimationManager.shakeButtons(90))
                }
                Constants.BrainsCost.PAUSE -> {
                    // The shake is cleared before the timer pauses, so the warning animation does
                    // not keep running while the clock is stopped.
                    countdownContainer.clearAnimation()
                    helpPauseButton.isEnabled = false
                    viewModel.pauseTimer()
                }
                Constants.BrainsCost.MINUS_2 -> {
                    helpMinus2Button.isEnabled = false
                    helpPlus2Button.isEnabled = false
                    viewModel.minus2Action()
                }
                Constants.BrainsCost.NEXT -> {
                    helpNextButton.isEnabled = false
                    // NEXT finishes the question through the view model directly and skips the
                    // interstitial check that the answer buttons go through.
                    viewModel.questionFinished = Constants.QuestionFinished.NEXT_QUESTION
                    viewModel.gameButtonClicked()
                }
                null -> {
                    notEnoughBrainsDialog()
                }
                else -> {
                }
            }
        })

        viewModel.playSound.observe(this, Observer { rscToPlay ->
            playSound(rscToPlay)
        })

        // The help listeners only forward the cost type. The outcome, or null when there are too
        // few brains, comes back through helpButtonAction.
        helpMinus2Button.setOnClickListener {
            viewModel.helpButtonClicked(Constants.BrainsCost.MINUS_2)
        }
        helpPlus2Button.setOnClickListener {
            viewModel.helpButtonClicked(Constants.BrainsCost.PLUS_2)
        }
        helpPauseButton.setOnClickListener {
            viewModel.helpButtonClicked(Constants.BrainsCost.PAUSE)
        }
        helpNextButton.setOnClickListener {
            viewModel.helpButtonClicked(Constants.BrainsCost.NEXT)
        }
        backButton.setOnClickListener {
            onBackPressed()
        }
        game1button.setOnClickListener {
            // questionFinished has to be set before gameButtonClicked, because the view model
            // reads it to learn which button ended the question.
            viewModel.questionFinished = Constants.QuestionFinished.BUTTON_1_CLICKED
            gameButtonClicked()
        }

        game2button.setOnClickListener {
            viewModel.questionFinished = Constants.QuestionFinished.BUTTON_2_CLICKED
            gameButtonClicked()
        }

        game3button.setOnClickListener {
            viewModel.questionFinished = Constants.QuestionFinished.BUTTON_3_CLICKED
            gameButtonClicked()
        }

        game4button.setOnClickListener {
            viewModel.questionFinished = Constants.QuestionFinished.BUTTON_4_CLICKED
            gameButtonClicked()
        }
    }

    // showInterstitial reports whether an ad was actually shown. When it was, adIsBeingShown stays
    // true until onAdClose clears it, and onAdClose then requests the next question itself.
    private fun gameButtonClicked() {
        if (AdsSelector.getInstance().showInterstitial(Constants.SECONDS_TO_SHOW_AD, this)) {
            viewModel.adIsBeingShown = true
        }
        viewModel.gameButtonClicked()
    }

    // Each step waits for a short zoom of the score text and then calls itself again. A right
    // answer moves the score in steps of 5 and a wrong one in steps of 1. For example, with 15 to
    // add while showing 40, the text goes 45, 50, 55 and stops when the remainder reaches 0. With
    // 3 to add, one step shows 45 and the remainder becomes -2, which also ends the loop. Note
    // that a wrong answer still adds -1 to the shown score.
    internal fun addScoreTextByOne(answer: Boolean, scoreShowingNow: Int, listener: () -> Unit) {
        //add only if there is something to add
        if (remainScoreToAddOrSubtract > 0) {
            topBarText.anim(AnimationManager.zoomInNoAlpha(1.3f, 10, 1), myOnAnimationEnd = {
                val addNumber = if (answer) 5 else -1
                //setting how much will be remaining add
                remainScoreToAddOrSubtract = if (addNumber > 0) remainScoreToAddOrSubtract - 5 else remainScoreToAddOrSubtract - 1
                val newScore = scoreShowingNow + addNumber
                if (newScore > 0)
                    topBarText.text = newScore.toString()
                else {
                    // The shown value is clamped at 0 while subtracting. The final text still
                    // comes from viewModel.score.
                    topBarText.text = "0"
                }
                addScoreTextByOne(answer, newScore, listener)
            })
        } else {
            // Overwriting the text with viewModel.score corrects any overshoot from the step size.
            // The 100 ms delay lets the final value show before the listener runs.
            topBarText.text = viewModel.score.toString()
            Handler().postDelayed({
                listener()
            }, 100)
        }
    }

    override fun onBackPressed() {
        // This pauses the timer and shows a confirm dialog instead of calling super, so the screen
        // closes only when the Close action reaches onGenericDialogRightClicked.
        viewModel.pauseTimer()
        GenericDialog.newInstance(this, title = getString(R.string.close_game_title), description = getString(R.string.close_description), actionText = getString(R.string.close), actionText2 = null, closeText = getString(R.string.cancel), listenerId = CLOSE_LISTENER, imgRsc = R.drawable.ic_star_sad)
    }

    private fun notEnoughBrainsDialog() {
        // No close text is passed, so this dialog offers only the shop action. Its dismissal still
        // resumes the timer through onGenericDialogDismiss.
        viewModel.pauseTimer()
        GenericDialog.newInstance(this, title = getString(R.string.stars_dialog_title), description = getString(R.string.open_level_stars), actionText = getString(R.string.go_to_shop), actionText2 = null, closeText = null, listenerId = NO_BRAINS_GAME_LISTENER, imgRsc = R.drawable.ic_star_sad)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_game
    }

    // The left action of both dialogs does nothing.
    override fun onGenericDialogLeftClicked(_tag: String) {
        //leftAction
    }

    // This resets the card for the question already chosen in the view model, but the timer does
    // not start here. It starts in startQuestionTextAnim once the category name has faded in.
    internal fun startQuestion() {
        setAnalytics()
        timerText.text = "12"
        // The bar is refilled to the full question time so the countdown starts from a full bar.
        countdownProgressBar.setProgressWithAnimation(Constants.MILLISECONDS_PER_QUESTION)
        countdownContainer.clearAnimation()
        questionText.text = viewModel.questionSelected?.question
        questionText.visibility = View.VISIBLE
        setGameButtonToStartQuestion(game1button)
        setGameButtonToStartQuestion(game2button)
        setGameButtonToStartQuestion(game3button)
        setGameButtonToStartQuestion(game4button)
        // The question zooms in over a random 200 to 400 ms. The answers then appear 50 ms apart,
        // which needs gameButtons to hold at least four entries.
        questionText.anim(AnimationManager.zoomIn(0f, myDuration = (200..400).random().toLong()), myOnAnimationEnd = {
            //showing button's text with an offset (animation)
            setGameButtonText(game1button, viewModel.gameButtons[0], 50)
            setGameButtonText(game2button, viewModel.gameButtons[1], 100)
            setGameButtonText(game3button, viewModel.gameButtons[2], 150)
            setGameButtonText(game4button, viewModel.gameButtons[3], 200)
        })
        // Any category that is not one of the five named ones, including ENTERTAINMENT, takes the
        // else branch. If the question or its category is null, no branch runs, and so
        // startQuestionTextAnim does not start the timer or enable the buttons.
        viewModel.questionSelected?.category?.let { category ->
            when (Constants.Category.fromValue(category)) {
                Constants.Category.SCIENCE -> {
                    startQuestionTextAnim(Constants.Category.SCIENCE.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_science_menu)
                    categoriesGameText.setText(Constants.Category.SCIENCE.textRsc)
                }
                Constants.Category.HISTORY -> {
                    startQuestionTextAnim(Constants.Category.HISTORY.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_history_menu)
                    categoriesGameText.setText(Constants.Category.HISTORY.textRsc)
                }
                Constants.Category.GEOGRAPHY -> {
                    startQuestionTextAnim(Constants.Category.GEOGRAPHY.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_geography_menu)
                    categoriesGameText.setText(Constants.Category.GEOGRAPHY.textRsc)
                }
                Constants.Category.SPORT -> {
                    startQuestionTextAnim(Constants.Category.SPORT.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_sports_menu)
                    categoriesGameText.setText(Constants.Category.SPORT.textRsc)
                }
                Constants.Category.ART -> {
                    startQuestionTextAnim(Constants.Category.ART.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_art_menu)
                    categoriesGameText.setText(Constants.Category.ART.textRsc)
                }
                else -> {
                    startQuestionTextAnim(Constants.Category.ENTERTAINMENT.textRsc)
                    topBarIcon.setImageResource(R.drawable.ic_entertainment_menu)
                    categoriesGameText.setText(Constants.Category.ENTERTAINMENT.textRsc)
                }
            }
        }
        // The top bar views are hidden by initScreenViews and shown here at each question start.
        // The alpha is reset in case an earlier fade left the text transparent.
        topBarText.visibility = View.VISIBLE
        topBarText.alpha = 1f
        topBar.visibility = View.VISIBLE
        topBarIcon.visibility = View.VISIBLE
        categoriesGameText.visibility = View.VISIBLE
        topBarIconLayout.visibility = View.VISIBLE
    }

    // The score in topBarText is swapped for the category name, and the name fades in. At that
    // point the timer starts and the buttons are enabled. The name then fades out and the current
    // score fades back in. Any change to this chain moves the moment when the player can first
    // answer.
    private fun startQuestionTextAnim(textRsc: Int) {
        Log.d("startQuestionTextAnim", topBarText.text.toString())
        topBarText.anim(arrayOf(AnimationManager.fadeOut(400, 400)), false, true, myOnAnimationEnd = {
            topBarText.setText(textRsc)
            Log.d("startQuestionTextAnim", "textRsc ${topBarText.text}")
            topBarText.anim(arrayOf(AnimationManager.fadeIn(400, 400)), false, true, myOnAnimationEnd = {
                viewModel.startTimer(false)
                enableButtons(true)
                topBarText.anim(arrayOf(AnimationManager.fadeOut(400, 400)), false, true, myOnAnimationEnd = {
                    topBarText.text = viewModel.score.toString()
                    Log.d("startQuestionTextAnim", "score ${topBarText.text}")
                    topBarText.anim(arrayOf(AnimationManager.fadeIn(400)), false, true)
                })
            })
        })
    }

    // Every view is hidden first and then shown by a nested chain of animations. The bottom bar
    // slides up, the four help buttons zoom in 50 ms apart, the banner is shown, and the card and
    // stack zoom in. Last, the brain counter appears and the first question is requested with
    // false, so no swipe runs.
    private fun initScreenViews() {
        setGameButtonToStartQuestion(game1button)
        setGameButtonToStartQuestion(game2button)
        setGameButtonToStartQuestion(game3button)
        setGameButtonToStartQuestion(game4button)
        // The maximum is in milliseconds to match the values posted by millisCountdown.
        countdownProgressBar.max = Constants.MILLISECONDS_PER_QUESTION.toInt()
        countdownProgressBar.setProgressWithAnimation(Constants.MILLISECONDS_PER_QUESTION)
        topBarText.text = viewModel.score.toString()
        topBarText.visibility = View.INVISIBLE
        topBar.visibility = View.INVISIBLE
        topBarIcon.visibility = View.INVISIBLE
        categoriesGameText.visibility = View.INVISIBLE
        topBarIconLayout.visibility = View.INVISIBLE
        questionText.visibility = View.INVISIBLE
        // brainsMenuLayout is set to GONE and later to INVISIBLE, so it ends up INVISIBLE.
        brainsMenuLayout.visibility = View.GONE
        helpPauseButton.alpha = 0f
        helpPlus2Button.alpha = 0f
        helpMinus2Button.alpha = 0f
        helpNextButton.alpha = 0f
        bottomBarImage.alpha = 0f
        cardContainer.alpha = 0f
        cardStackImage.alpha = 0f
        brainsCountImage.visibility = View.INVISIBLE
        brainsCountMenuText.visibility = View.INVISIBLE
        brainsMenuLayout.visibility = View.INVISIBLE

        //show all views
        bottomBarImage.anim(AnimationManager.slideUp(300), myOnAnimationEnd = {
            //show help icons animated
            helpPauseButton.anim(AnimationManager.zoomIn(0f, myDuration = 50))

            helpPlus2Button.anim(AnimationManager.zoomIn(0f, myDuration = 50, myOffset = 50))

            helpMinus2Button.anim(AnimationManager.zoomIn(0f, myDuration = 50, myOffset = 100))

            helpNextButton.anim(AnimationManager.zoomIn(0f, myDuration = 50, myOffset = 150), myOnAnimationEnd = {
                AdsSelector.getInstance().showBanner(this)
                cardContainer.anim(AnimationManager.zoomIn(2f, myDuration = 300))

                cardStackImage.anim(AnimationManager.zoomIn(2f, myDuration = 300), myOnAnimationEnd = {
                    brainsCountImage.visibility = View.VISIBLE
                    brainsCountMenuText.visibility = View.VISIBLE
                    brainsMenuLayout.visibility = View.VISIBLE
                    viewModel.startQuestion(false)
                })
            })
        })
    }

    // The shake animations started by the PLUS_2 help are cleared from all four answer buttons.
    internal fun stopButtonsAnim() {
        game1button.clearAnimation()
        game2button.clearAnimation()
        game3button.clearAnimation()
        game4button.clearAnimation()
    }

    // The flag covers the four help buttons as well as the answers. Enabling therefore also brings
    // back help buttons that a help action disabled earlier.
    internal fun enableButtons(listen: Boolean) {
        game1button.isEnabled = listen
        game2button.isEnabled = listen
        game3button.isEnabled = listen
        game4button.isEnabled = listen
        helpNextButton.isEnabled = listen
        helpPlus2Button.isEnabled = listen
        helpMinus2Button.isEnabled = listen
        helpPauseButton.isEnabled = listen
    }

    // A brain image is added at the card's bottom-right corner and moved to the centre of the
    // brain counter. Positions are known only after layout, so the animation is built in a global
    // layout callback. The x offset is the counter's centre x minus the image's centre x, and the
    // y offset is worked out the same way. When the move ends, the image is removed, the counter
    // pulses and updateBrainsText asks the view model for the new count.
    internal fun createBrainImageToAnimOut() {
        val brainImage = AppCompatImageView(this)
        brainImage.setImageResource(R.drawable.ic_star_smiling)
        brainImage.layoutParams = ConstraintLayout.LayoutParams(resources.getDimension(R.dimen.brain_size).toInt(), resources.getDimension(R.dimen.brain_size).toInt())
        brainImage.id = View.generateViewId()
        parentLayout.addView(brainImage)
        val set = ConstraintSet()
        set.clone(parentLayout)
        set.connect(brainImage.id, ConstraintSet.RIGHT, R.id.cardContainer, ConstraintSet.RIGHT, 20)
        set.connect(brainImage.id, ConstraintSet.BOTTOM, R.id.cardContainer, ConstraintSet.BOTTOM, 40)
        set.applyTo(parentLayout)
        val vto = brainImage.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so the animation is built only once, even though
                // later layout passes would call it again.
                vto.removeOnGlobalLayoutListener(this)
                val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, brainsCountImage.x + brainsCountImage.width / 2 - brainImage.x - brainImage.width / 2, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, brainsCountImage.y + brainsCountImage.height / 2 - brainImage.y - brainImage.height / 2)
                animation.duration = 400
                animation.startOffset = 300
                // fillAfter keeps the image at the counter until it is removed in onAnimationEnd,
                // so it does not jump back to the card.
                animation.fillAfter = true
                animation.interpolator = DecelerateInterpolator()
                val listener = __AnimationListener()
                listener.onAnimationStart {}
                listener.onAnimationEnd {
                    val parent = brainImage.parent as ViewGroup
                    parent.removeView(brainImage)
                    brainsCountMenuText.anim(AnimationManager.zoomInNoAlpha(1.3f, 10, 1))
                    viewModel.updateBrainsText()
                }
                animation.setAnimationListener(listener)
                brainImage.startAnimation(animation)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This undoes the pause made in onPause, which also runs while an interstitial or a dialog
        // covers the screen.
        viewModel.resumeTimer()
        AdsSelector.getInstance().resumeBanner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }

    // The tags set in onBackPressed and notEnoughBrainsDialog choose the action. Any other tag
    // does nothing.
    override fun onGenericDialogRightClicked(_tag: String) {
        //rightAction
        when (_tag) {
            CLOSE_LISTENER -> {
                finish()
            }
            NO_BRAINS_GAME_LISTENER -> {
                Navigator.startShopActivity(this)
            }
            else -> {

            }
        }
    }

    // Every dialog dismissal resumes the timer, whichever dialog it was. Both the back dialog and
    // the no-brains dialog pause it; a timer stopped by an answer stays stopped.
    override fun onGenericDialogDismiss(_tag: String) {
        viewModel.resumeTimer()
    }

    // Buttons slide right and then become INVISIBLE, so the layout keeps their space. Indices
    // outside 0..3 are ignored.
    private fun removeButtons(toRemoveBtnList: ArrayList<Int>) {
        for (i in toRemoveBtnList) {
            when (i) {
                0 -> {
                    game1button.anim(AnimationManager.slideRight(), myOnAnimationEnd = {
                        game1button.visibility = View.INVISIBLE
                    })
                }
                1 -> {
                    game2button.anim(AnimationManager.slideRight(), myOnAnimationEnd = {
                        game2button.visibility = View.INVISIBLE
                    })
                }
                2 -> {
                    game3button.anim(AnimationManager.slideRight(), myOnAnimationEnd = {
                        game3button.visibility = View.INVISIBLE
                    })
                }
                3 -> {
                    game4button.anim(AnimationManager.slideRight(), myOnAnimationEnd = {
                        game4button.visibility = View.INVISIBLE
                    })
                }
            }
        }
    }

    // The theme-aware getColor is used on Android M and newer, and the older getColor below that.
    private fun setGameButtonRight(button: AppCompatButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.white))
        }
        button.setBackgroundResource(R.drawable.game_button_right)
    }

    private fun setGameButtonWrong(button: AppCompatButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.white))
        }
        button.setBackgroundResource(R.drawable.game_button_wrong)
    }

    // The text, background and colour are reset for a new question. The button always ends
    // INVISIBLE, and it is shown again only by setGameButtonText.
    private fun setGameButtonToStartQuestion(button: AppCompatButton) {
        button.text = ""
        button.setBackgroundResource(R.drawable.game_button)
        button.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.brownish_grey, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.brownish_grey))
        }
        button.visibility = View.INVISIBLE
    }

    // The delay is passed to zoomIn, so each button appears at a different time after the question
    // text.
    private fun setGameButtonText(button: AppCompatButton, gameButton: GameButton, delay: Long) {
        button.text = gameButton.text
        button.visibility = View.VISIBLE
        button.anim(AnimationManager.zoomIn(0f, 50, delay), myOnAnimationEnd = {
            button.visibility = View.VISIBLE
        })
    }

    override fun onPause() {
        // Pausing here stops the countdown while the screen is hidden. onResume starts it again.
        super.onPause()
        viewModel.pauseTimer()
    }

    // When the player follows an ad out of the app, the game screen is finished.
    override fun onAdLeftApplication() {
        finish()
    }

    // The next interstitial is prepared and adIsBeingShown is cleared. After a 500 ms delay,
    // startQuestion(true) swipes the answered card out and loads the next question.
    override fun onAdClose() {
        AdsSelector.getInstance().setInterstitial(this, Constants.SECONDS_TO_SHOW_AD, getString(R.string.admob_interstitial_id), this)
        viewModel.adIsBeingShown = false
        Handler().postDelayed({
            viewModel.startQuestion(true)
        }, 500)
    }

    // A new MediaPlayer is used for each sound, started once prepared and released once it
    // completes. Any failure is only logged, so gameplay goes on silently.
    private fun playSound(rscToPlay: Int) {
        // The sound setting is read from preferences on each call, so a change takes effect on the
        // next sound.
        if (PreferencesManager(this).soundOn) {
            try {
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(
                        this,
                        Uri.parse("android.resource://" + packageName + "/" + rscToPlay)
                )
                mediaPlayer.setVolume(100f, 100f)
                mediaPlayer.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
                mediaPlayer.setOnCompletionListener { mediaPlayer -> mediaPlayer.release() }
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                Log.e("playSound", e.localizedMessage ?:"sound error")
            }
        }
    }

    // Two events are tracked each time a question starts, one with the stored brain count and one
    // with the difficulty thresholds from preferences.
    private fun setAnalytics() {
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_GAME, Constants.TRACK_BRAINS, PreferencesManager(this).brains.toString())
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_GAME, Constants.TRACK_DIFFICULTY, "reallyEasyUntil ${PreferencesManager(this).reallyEasyUntil},easyUntil ${PreferencesManager(this).easyUntil},mediumUntil ${PreferencesManager(this).mediumUntil},mediumHardUntil ${PreferencesManager(this).mediumHardUntil}, hardUntil ${PreferencesManager(this).hardUntil}")
    }
}
