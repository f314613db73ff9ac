package com.meldera.quiz.other.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager

/**
 * A button that shrinks while pressed and grows back on release.
 */
class ScaleButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    private var clickAfterAnimListener: ClickAfterAnimListener? = null

    /**
     * The listener is called on a click, once the release animation has ended.
     */
    fun setClickAfterAnim(listener: ClickAfterAnimListener) {
        clickAfterAnimListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // fillAfter keeps the view small for as long as it is held.
            MotionEvent.ACTION_DOWN -> anim(AnimationManager.buttonDown(), false, true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> anim(AnimationManager.buttonUp())
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // A click replays the release animation so that the listener runs at its end.
        clickAfterAnimListener?.let { listener ->
            anim(AnimationManager.buttonUp()) { listener.onClickAfterAnim() }
        }
        return super.performClick()
    }
}
