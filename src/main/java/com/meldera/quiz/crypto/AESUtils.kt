package com.meldera.quiz.crypto

/**
 * Stand-in for the AES decoder of the question bank, whose key the project does not hold
 * (AES_KEY_PLACEHOLDER). It decodes nothing and returns its input.
 */
object AESUtils {
    fun decrypt(text: String?, key: String): String? = text
}
