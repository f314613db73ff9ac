package com.meldera.quiz.other.views

/**
 * Told of a click once the release animation of the view has ended.
 */
interface ClickAfterAnimListener {
    fun onClickAfterAnim()
}
