/*
 * Builds view animations and plays them. Builders return an Array of Animation, except fadeIn and
 * fadeOut, which return a single one so other builders can embed them. startAnim merges an array
 * into one AnimationSet and starts it on a view. Some builders scale their durations by
 * Constants.ANIM_SPEED_FACTOR, while rotate, the slides, the button presses and swipeLeft use
 * fixed milliseconds.
 */
package com.meldera.quiz.other

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimationManager {
    /**
     * Three infinite, self-reversing parts run together: a ±5° rock around the center, a 1 px
     * vertical bob and a ±10 px sideways jiggle. With the default 50 and a factor of 1, the bob
     * lasts (50*1.2).toLong() = 60 ms against 50 ms for the others, so the parts drift out of
     * step. None of them ends on its own.
     */
    fun shake(duration: Long = 50): Array<Animation> {
        val anim1 = RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = DecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        val anim2 = TranslateAnimation(0f, 0f, -1f, 1f).apply {
            this.duration = (duration * 1.2).toLong() * Constants.ANIM_SPEED_FACTOR
            interpolator = AccelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        val anim3 = TranslateAnimation(-10f, 10f, 0f, 0f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        return arrayOf(anim1, anim2, anim3)
    }

    /**
     * Same as shake but gentler for buttons, with ±0.5° of rotation and ±2 px of sideways travel.
     */
    fun shakeButtons(duration: Long = 50): Array<Animation> {
        val anim1 = RotateAnimation(-0.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = DecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        val anim2 = TranslateAnimation(0f, 0f, -1f, 1f).apply {
            this.duration = (duration * 1.2).toLong() * Constants.ANIM_SPEED_FACTOR
            interpolator = AccelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        val anim3 = TranslateAnimation(-2f, 2f, 0f, 0f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        return arrayOf(anim1, anim2, anim3)
    }

    /**
     * Scale only, from the given factor up to full size around the center; delay is not scaled by
     * ANIM_SPEED_FACTOR.
     */
    fun zoomInNoAlpha(from: Float, duration: Long = 200, delay: Long = 0): Array<Animation> {
        val anim1 = ScaleAnimation(from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = DecelerateInterpolator()
            startOffset = delay
        }
        return arrayOf(anim1)
    }

    /**
     * The fade is fixed at 500 ms times the factor, so with the default duration of 200 the view
     * stops shrinking 300 ms before it is fully transparent.
     */
    fun zoomOut(to: Float, duration: Long = 200, delay: Long = 0): Array<Animation> {
        val anim1 = ScaleAnimation(1f, to, 1f, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            interpolator = DecelerateInterpolator()
            startOffset = delay
            fillAfter = true // Keeps object on the OUT state after animation ends
        }
        return arrayOf(anim1, fadeOut(500, delay))
    }
    /**
     * The fade-in is fixed at 200 ms, so a longer myDuration keeps scaling after the view is
     * already opaque.
     */
    fun zoomIn(from: Float, myDuration: Long = 200, myOffset: Long = 0L): Array<Animation> {
        val anim1 = ScaleAnimation(from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = myDuration * Constants.ANIM_SPEED_FACTOR
            interpolator = DecelerateInterpolator()
            startOffset = myOffset
        }
        return arrayOf(anim1, fadeIn(200, myOffset))
    }

    /**
     * One linear turn every 10 s, restarting forever, so the spin has no visible seam.
     */
    fun rotate(): Array<Animation> {
        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 10000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
        }
        return arrayOf(anim)
    }

    fun slideUp(delay: Long = 0): Array<Animation> {
        // TranslateAnimation with plain floats uses absolute pixels, so the view starts 300 px
        // below its place.
        val anim = TranslateAnimation(0f, 0f, 300f, 0f).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            startOffset = delay
        }
        return arrayOf(anim)
    }

    fun slideDown(delay: Long = 0, xDelta: Float = 300f): Array<Animation> {
        // xDelta acts on the vertical axis: negated, it starts the view that many pixels above its
        // place, e.g. 300 px by default.
        val anim = TranslateAnimation(0f, 0f, -xDelta, 0f).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            startOffset = delay
        }
        return arrayOf(anim)
    }

    fun slideRight(delay: Long = 0): Array<Animation> {
        val anim = TranslateAnimation(0f, 3000f, 0f, 0f).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
            startOffset = delay
        }
        return arrayOf(anim)
    }

    fun buttonDown(): Array<Animation> {
        // Shrinks to 95% and holds there; buttonUp starts from that same 0.95, so the pair gives a
        // seamless press and release.
        val anim = ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            fillAfter = true // Keeps object on the OUT state after animation ends
        }
        return arrayOf(anim)
    }
    fun buttonUp(): Array<Animation> {
        val anim = ScaleAnimation(0.95f, 1f, 0.95f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            fillAfter = true // Keeps object on the OUT state after animation ends
        }
        return arrayOf(anim)
    }

    /**
     * repeatMode matters only when repeatCount is above zero, e.g. a repeatCount of 1 with REVERSE
     * fades in and then back out.
     */
    fun fadeIn(duration: Long, delay: Long = 0L, repeatCount: Int = 0, repeatMode: Int = Animation.REVERSE): Animation {
        return AlphaAnimation(0f, 1f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            startOffset = delay
            this.repeatCount = repeatCount
            this.repeatMode = repeatMode
        }
    }
    fun fadeOut(duration: Long, delay: Long = 0L, repeatCount: Int = 0, repeatMode: Int = Animation.REVERSE): Animation {
        return AlphaAnimation(1f, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            this.duration = duration * Constants.ANIM_SPEED_FACTOR
            startOffset = delay
            this.repeatCount = repeatCount
            this.repeatMode = repeatMode
        }
    }

    /**
     * Fixed timeline: after 600 ms the view tilts 2° (until 700 ms) and nudges 50 px right and 10
     * px down (until 800 ms). From 800 ms it tilts −10° over 200 ms and flies 2000 px left and 500
     * px down, ending at 1300 ms.
     */
    fun swipeLeft(): Array<Animation> {
        val rotate1 = RotateAnimation(0f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply { interpolator = AccelerateInterpolator(); duration = 100; startOffset = 600 }
        val translate1 = TranslateAnimation(0f, 50f, 0f, 10f).apply { duration = 200; startOffset = 600; interpolator = AccelerateInterpolator() }
        val rotate2 = RotateAnimation(0f, -10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply { interpolator = AccelerateInterpolator(); duration = 200; startOffset = 800 }
        val translate2 = TranslateAnimation(0f, -2000f, 0f, 500f).apply { duration = 500; interpolator = AccelerateInterpolator(); startOffset = 800 }
        return arrayOf(rotate1, translate1, rotate2, translate2)
    }

    /**
     * With Constants.DISABLE_ANIMS true, the listener runs at once and the view's alpha and
     * visibility are left untouched, unlike on the animated path.
     */
    fun startAnim(view: View, listener: () -> Unit = {}, anims: Array<Animation>, fillAfter: Boolean = false) {
        if (Constants.DISABLE_ANIMS) {
            listener()
            return
        }
        // Passing false lets each child keep its own interpolator.
        val animSet = AnimationSet(false)
        for (a in anims) {
            animSet.addAnimation(a)
        }
        animSet.fillAfter = fillAfter
        animSet.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // Forcing the view opaque and visible here lets callers hide it beforehand and
                // have the animation reveal it.
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animation?) = listener()
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(animSet)
    }
}
