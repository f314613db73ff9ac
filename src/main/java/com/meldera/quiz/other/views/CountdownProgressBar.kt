package com.meldera.quiz.other.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

/**
 * Progress bar of the game's countdown that moves smoothly between the timer's ticks.
 */
class CountdownProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    private var animator: ObjectAnimator? = null

    /**
     * Animates the progress to the given value over one tick of the timer (200 ms).
     */
    fun setProgressWithAnimation(progress: Long) {
        animator?.cancel()
        animator = ObjectAnimator.ofInt(this, "progress", progress.toInt()).apply {
            duration = 200
            interpolator = LinearInterpolator()
            start()
        }
    }
}
