package com.meldera.quiz.model

import com.meldera.quiz.other.Constants

/**
 * A category of the menu list. isPreviousSelected follows the player's switch.
 */
data class Category(
    val id: Constants.Category,
    val imgRsc: Int,
    val sphereRsc: Int,
    var isPreviousSelected: Boolean,
    val isSelectable: Boolean
)
