/*
 * Holds one quiz question together with the table and column names used to store it. The
 * constructor properties carry the content and answered state, while id and score sit in the class
 * body, so the data-class equals, hashCode and copy ignore them. Answered converts the stored
 * state strings into enum values.
 */
package com.meldera.quiz.model.questions.db

data class Question(
    var category: String? = "",
    var answer1: String? = "",
    var answer2: String? = "",
    var answer3: String? = "",
    var answerCorrect: String? = "",
    var question: String? = "",
    var difficulty: Int? = 0,
    var link: String? = "",
    var isAnswered: String? = Answered.NOT_YET.value
) {
    /**
     * copy() does not carry this value over, so a copied Question starts with id 0 and score 0.
     */
    var id: Int = 0

    var score: Int? = 0

    companion object {

        const val TABLE_NAME = "questions"

        const val ID = "id"

        const val CATEGORY = "category"

        const val SCORE = "score"

        const val ANSWER_1 = "answer_1"
        const val ANSWER_2 = "answer_2"
        const val ANSWER_3 = "answer_3"
        const val ANSWER_CORRECT = "answer_correct"

        const val QUESTION = "question"

        const val DIFFICULTY = "difficulty"

        const val LINK = "link"

        const val IS_ANSWERED = "is_answered"

        /**
         * value is the exact string that fromValue compares against.
         */
        enum class Answered(val value: String) {
            NOT_YET("not_yet"),
            CORRECT("correct"),
            WRONG("wrong"),
            NOT_ANSWERED("not_answered");

            companion object {
                // Unknown values fall back to NOT_YET
                fun fromValue(value: String): Answered {
                    return try {
                        // first throws NoSuchElementException when no constant matches, and the
                        // catch below handles that case.
                        values().first { it.value == value }
                    } catch (e: Exception) {
                        NOT_YET
                    }
                }
            }
        }
    }
}
