package com.meldera.quiz.other.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager

/**
 * A layout that shrinks while pressed and grows back on release.
 */
class ScaleConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // fillAfter keeps the view small for as long as it is held.
            MotionEvent.ACTION_DOWN -> anim(AnimationManager.buttonDown(), false, true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> anim(AnimationManager.buttonUp())
        }
        return super.onTouchEvent(event)
    }
}
