package com.meldera.quiz.modules.game

/**
 * One answer of the current question.
 */
data class GameButton(val text: String, val isCorrect: Boolean)
