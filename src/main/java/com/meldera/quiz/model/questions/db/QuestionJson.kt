/*
 * Has the same content fields as Question, but no id, score or answered state; Serializable lets
 * it move as one object.
 */
package com.meldera.quiz.model.questions.db

import java.io.Serializable

class QuestionJson(
    var category: String? = "",
    var answer1: String? = "",
    var answer2: String? = "",
    var answer3: String? = "",
    var answerCorrect: String? = "",
    var question: String? = "",
    var difficulty: Int? = 0,
    var link: String? = "",
) : Serializable
