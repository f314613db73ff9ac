/*
 * Extension helpers for views and numbers: image and text loaders with fallbacks, decimal
 * rounding, screen-position lookup and a one-shot wait for the next layout pass, with animation
 * handed to AnimationManager.
 */
package com.meldera.quiz.extensions

import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pics.quiz.R
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.getCurrentLanguage
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.round

fun View.anim(
    arrayAnims: Array<Animation>,
    forceToShow: Boolean = false,
    fillAfter: Boolean = false,
    myOnAnimationEnd: () -> Unit = {}
) =
    AnimationManager.startAnim(this, myOnAnimationEnd, arrayAnims, fillAfter)

fun AppCompatImageView.loadImageFromMemory(dir: String?, idImage: String) {
    val imgFile = File(context.filesDir, "$dir/$idImage.jpg")
    // Shows the placeholder drawable when no saved JPEG exists at filesDir/dir/idImage.jpg.
    if (imgFile.exists()) {
        Picasso.get()
            .load(imgFile)
            .into(this)
    } else {
        setImageResource(R.drawable.ic_empty)
    }
}

fun AppCompatTextView.loadName(name: Map<String, String>) {
    val context = this.context

    val currentLanguage = getCurrentLanguage(context)
    // Uses the current language's entry only when it is present and non-empty, otherwise "en";
    // e.g. {"de": "", "en": "Quiz"} under "de" shows "Quiz".
    text = if (currentLanguage in name)
        if (name[currentLanguage]?.isNotEmpty()!!) {
            name[currentLanguage]
        } else {
            name["en"]
        }
    else
        name["en"]
}

fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    // Scales by 10^decimals, e.g. 3.14159.round(2): 314.159 rounds to 314.0, giving 3.14; exact
    // halves round to the even neighbour.
    return round(this * multiplier) / multiplier
}

fun View.getLocationOnScreen(): Point = IntArray(2).let {
    this.getLocationOnScreen(it)
    Point(it[0], it[1])
}

fun View.waitForLayout(f: () -> Unit) = with(viewTreeObserver) {
    addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener first makes f run only on the first layout pass.
            removeOnGlobalLayoutListener(this)
            f()
        }
    })
}
