package com.meldera.quiz.model

/**
 * Figures of one statistics card. nameStatisticText is the number of questions; the percentages
 * are whole numbers from 0 to 100.
 */
data class Statistics(
    val nameStatisticLabel: String,
    val nameStatisticText: Int,
    val completedPercentage: Int,
    val right: Int,
    val wrong: Int,
    val rightPercentage: Int,
    val wrongPercentage: Int,
    val imageRsc: Int
)
