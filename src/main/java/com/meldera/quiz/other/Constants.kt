/*
 * Holds tuning values, analytics and purchase keys, and enums that map stored codes to resources.
 * Each fromValue falls back to a fixed default instead of throwing on an unknown code.
 */
package com.meldera.quiz.other

import com.pics.quiz.R

object Constants {
    // Control Parameters
    const val DISABLE_ANIMS = false
    /**
     * Scales only the durations that AnimationManager passes through it, not start offsets.
     */
    const val ANIM_SPEED_FACTOR: Long = 1 // 1 means normal speed. Above 1 means slowDown.
    const val SCORE_FACTOR_POSITIVE_PER_SECOND = 8 // Default is 8
    const val SCORE_FACTOR_NEGATIVE = 15 // Default is 15
    const val SECONDS_TO_SHOW_AD = 90 // Default is 90
    const val INITIAL_BRAINS = 20 // Default is 20
    /**
     * 12000 ms is 12 seconds per question.
     */
    const val MILLISECONDS_PER_QUESTION = 12000L // Default is 12000
    // Trackers events
    const val TRACK_SCREEN_MENU = "screen_menu"
    const val TRACK_SCREEN_GAME = "screen_game"
    // Trackers params
    const val TRACK_DIFFICULTY = "difficulty"
    const val TRACK_BRAINS = "brains"
    const val TRACK_SCORE = "score"
    // Inapps
    const val ADS_REMOVED = "ads_removed"

    /**
     * value is the code matched by fromValue; rsc is a drawable resource id.
     */
    enum class Language(val value: String, val rsc: Int, val nameText: String) {
        ENGLISH("en", R.drawable.ic_en, "English"),
        GERMAN("de", R.drawable.ic_de, "Deutsch"),
        FRENCH("fr", R.drawable.ic_fr, "Fran\u00e7ais"),
        ITALIAN("it", R.drawable.ic_it, "Italiano"),
        RUSSIAN("ru", R.drawable.ic_ru, "P\u0443\u0301\u0441\u0441\u043a\u0438\u0439"),
        SPANISH("es", R.drawable.ic_es, "Espa\u00f1ol");
        companion object {
            /**
             * first throws NoSuchElementException when nothing matches, and the catch turns that
             * into ENGLISH. Matching is case-sensitive, so both "pt" and "EN" give ENGLISH.
             */
            fun fromValue(value: String) = try {
                values().first { it.value == value }
            } catch (e: Exception) {
                ENGLISH
            }
        }
    }

    enum class Category(val value: String, val textRsc: Int) {
        SCIENCE("science", R.string.science),
        GEOGRAPHY("geography", R.string.geography),
        HISTORY("history", R.string.history),
        ART("art", R.string.art),
        SPORT("sport", R.string.sport),
        ENTERTAINMENT("entertainment", R.string.entertainment);
        companion object {
            /**
             * Unknown codes give SCIENCE.
             */
            fun fromValue(value: String) =
                try {
                    values().first { it.value == value }
                } catch (e: Exception) {
                    SCIENCE
                }
            /**
             * Builds a new mutable list in declaration order on every call.
             */
            fun allCategoriesStringList() = arrayListOf(SCIENCE.value, GEOGRAPHY.value, HISTORY.value, ART.value, SPORT.value, ENTERTAINMENT.value)
        }
    }

    enum class BrainsCost(val value: Int) {
        PAUSE(4),
        PLUS_2(6),
        MINUS_2(6),
        NEXT(8);
        companion object {
            /**
             * Returns the first match in declaration order, so 6 gives PLUS_2 and never MINUS_2;
             * unknown costs give PAUSE.
             */
            fun fromValue(value: Int) =
                try {
                    values().first { it.value == value }
                } catch (e: Exception) {
                    PAUSE
                }
        }
    }


    enum class QuestionFinished {
        BUTTON_1_CLICKED,
        BUTTON_2_CLICKED,
        BUTTON_3_CLICKED,
        BUTTON_4_CLICKED,
        TIME_FINISHED,
        NEXT_QUESTION
    }
}
