/*
 * Serializable user choice of quiz categories, where each of the six category flags defaults to
 * selected.
 */
package com.meldera.quiz.model

import java.io.Serializable

data class User(
    var isScienceSelected: Boolean = true,
    var isGeographySelected: Boolean = true,
    var isHistorySelected: Boolean = true,
    var isSportSelected: Boolean = true,
    var isArtSelected: Boolean = true,
    var isEntertainmentSelected: Boolean = true
) : Serializable
