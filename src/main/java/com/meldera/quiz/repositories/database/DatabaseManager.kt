/*
 * Stores and queries quiz questions through withDatabase, which opens the file for the current
 * language and closes it after each block. addQuestions writes a batch of questions in one
 * transaction, and updateQuestion saves one row's answered state and score. The readers build
 * their filter in where, with the categories always and the answer states optionally, all bound as
 * ? arguments. getNextQuestion combines the user's selected categories, a position from
 * DifficultyManager and the id order to return one question that is not yet answered.
 */
package com.meldera.quiz.repositories.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.DifficultyManager
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.getCurrentLanguage

/**
 * The question bank in SQLite. Each language has its own database file, questions_<language>.db,
 * so a language change finds that language's bank (empty until the splash seeds it). Each call
 * opens the database and closes it when done.
 */
object DatabaseManager {

    /**
     * The schema version is fixed at 1. onCreate runs only when the language's file does not exist
     * yet.
     */
    private class Helper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // The column order here does not need to match toQuestion, which looks each column up
            // by name.
            db.execSQL(
                "CREATE TABLE ${Question.TABLE_NAME} (" +
                        "${Question.ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "${Question.CATEGORY} TEXT, " +
                        "${Question.ANSWER_1} TEXT, " +
                        "${Question.ANSWER_2} TEXT, " +
                        "${Question.ANSWER_3} TEXT, " +
                        "${Question.ANSWER_CORRECT} TEXT, " +
                        "${Question.QUESTION} TEXT, " +
                        "${Question.DIFFICULTY} INTEGER, " +
                        "${Question.LINK} TEXT, " +
                        "${Question.IS_ANSWERED} TEXT, " +
                        "${Question.SCORE} INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * The language is read on every call, so after a language change the next call opens the other
     * file. use closes the database even when the block throws.
     */
    private fun <R> withDatabase(context: Context, block: (SQLiteDatabase) -> R): R =
        Helper(context, "questions_${getCurrentLanguage(context)}.db").writableDatabase.use(block)

    /**
     * Inserts the questions in the given order and returns their new row ids.
     */
    fun addQuestions(context: Context, questions: List<Question>): LongArray = withDatabase(context) { db ->
        db.beginTransaction()
        // The finally block ends the transaction on any exception. Without
        // setTransactionSuccessful, ending the transaction rolls back all inserts of the batch.
        try {
            // ids[i] is the row id of questions[i]. SQLiteDatabase.insert returns -1 for a row
            // that failed without throwing.
            val ids = LongArray(questions.size) { i ->
                val q = questions[i]
                val values = ContentValues()
                values.put(Question.CATEGORY, q.category)
                values.put(Question.ANSWER_1, q.answer1)
                values.put(Question.ANSWER_2, q.answer2)
                values.put(Question.ANSWER_3, q.answer3)
                values.put(Question.ANSWER_CORRECT, q.answerCorrect)
                values.put(Question.QUESTION, q.question)
                values.put(Question.DIFFICULTY, q.difficulty)
                values.put(Question.LINK, q.link)
                values.put(Question.IS_ANSWERED, q.isAnswered)
                values.put(Question.SCORE, q.score)
                db.insert(Question.TABLE_NAME, null, values)
            }
            // This is reached only after every insert has run, so an exception thrown during the
            // batch leaves none of its rows stored.
            db.setTransactionSuccessful()
            ids
        } finally {
            db.endTransaction()
        }
    }

    /**
     * When no states are passed, where adds no answered filter, so every question in the
     * categories is counted.
     */
    fun getCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int =
        count(context, categories)

    /**
     * Questions answered correctly or wrongly.
     */
    fun getAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int =
        count(context, categories, Answered.CORRECT, Answered.WRONG)

    /**
     * Counts only correct answers. getAnsweredCount minus this value gives the wrong ones.
     */
    fun getCorrectAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int =
        count(context, categories, Answered.CORRECT)

    /**
     * Questions not yet shown or left unanswered, in the given categories.
     */
    fun getNotAnsweredCount(context: Context, categories: ArrayList<String>): Int =
        count(context, categories, Answered.NOT_YET, Answered.NOT_ANSWERED)

    /**
     * Among the not-answered questions of the user's selected categories, in stored order (which
     * is ascending difficulty), the one at DifficultyManager's position, kept inside the list.
     * Null when none is left.
     */
    fun getNextQuestion(context: Context): Question? {
        // The categories are collected from the user's switches. Their order does not affect the
        // result, since the query orders by id.
        val user = MainManager.getInstance(context).user
        val categories = arrayListOf<String>()
        if (user.isScienceSelected) categories.add(Constants.Category.SCIENCE.value)
        if (user.isGeographySelected) categories.add(Constants.Category.GEOGRAPHY.value)
        if (user.isHistorySelected) categories.add(Constants.Category.HISTORY.value)
        if (user.isArtSelected) categories.add(Constants.Category.ART.value)
        if (user.isSportSelected) categories.add(Constants.Category.SPORT.value)
        if (user.isEntertainmentSelected) categories.add(Constants.Category.ENTERTAINMENT.value)

        // The position comes from DifficultyManager for these categories. The cursor below may
        // hold fewer rows, hence the clamp.
        val pos = DifficultyManager.randomQuestionPos(context, categories)

        return withDatabase(context) { db ->
            val (selection, args) = where(categories, arrayOf(Answered.NOT_YET, Answered.NOT_ANSWERED))
            // Ordering by id makes each cursor position stand for insertion order among the
            // remaining questions.
            db.query(Question.TABLE_NAME, null, selection, args, null, null, Question.ID).use { cursor ->
                if (cursor.count == 0) null
                else {
                    // For example, pos 12 with 5 rows left moves to position 4, the last row, and
                    // a negative pos moves to the first row.
                    cursor.moveToPosition(pos.coerceIn(0, cursor.count - 1))
                    toQuestion(cursor)
                }
            }
        }
    }

    /**
     * Saves the question's answered state and score, by id.
     */
    fun updateQuestion(context: Context, question: Question) {
        withDatabase(context) { db ->
            val values = ContentValues()
            values.put(Question.IS_ANSWERED, question.isAnswered)
            values.put(Question.SCORE, question.score)
            // Only these two columns change; the category, the text and the answers keep their
            // inserted values. The id comes from toQuestion when the question was read.
            db.update(Question.TABLE_NAME, values, "${Question.ID} = ?", arrayOf(question.id.toString()))
        }
    }

    /**
     * An empty vararg means no answered filter, which getCount relies on.
     */
    private fun count(context: Context, categories: ArrayList<String>, vararg answered: Answered): Int =
        withDatabase(context) { db ->
            val (selection, args) = where(categories, answered)
            // queryNumEntries returns a long, which is narrowed to Int.
            DatabaseUtils.queryNumEntries(db, Question.TABLE_NAME, selection, args).toInt()
        }

    /**
     * "category IN (?, ...)", plus "AND is_answered IN (?, ...)" when states are given, with
     * their values as arguments.
     */
    private fun where(categories: ArrayList<String>, answered: Array<out Answered>): Pair<String, Array<String>> {
        // There is one placeholder per category; for two categories this gives "IN (?, ?)", since
        // joinToString separates with ", ".
        var selection = "${Question.CATEGORY} IN (${categories.joinToString { "?" }})"
        if (answered.isNotEmpty())
            selection += " AND ${Question.IS_ANSWERED} IN (${answered.joinToString { "?" }})"
        // The arguments follow the placeholders: first the categories, then the values of the
        // answered states. Two categories and one state give three arguments.
        return Pair(selection, (categories + answered.map { it.value }).toTypedArray())
    }

    /**
     * Every column is looked up by name, so getColumnIndexOrThrow fails loudly if the schema lacks
     * one.
     */
    private fun toQuestion(cursor: Cursor): Question =
        Question(
            cursor.getString(cursor.getColumnIndexOrThrow(Question.CATEGORY)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.ANSWER_1)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.ANSWER_2)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.ANSWER_3)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.ANSWER_CORRECT)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.QUESTION)),
            cursor.getInt(cursor.getColumnIndexOrThrow(Question.DIFFICULTY)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.LINK)),
            cursor.getString(cursor.getColumnIndexOrThrow(Question.IS_ANSWERED))
        ).apply {
            // The id and score are not constructor parameters, so they are set after construction.
            // updateQuestion needs this id to find the row.
            id = cursor.getInt(cursor.getColumnIndexOrThrow(Question.ID))
            score = cursor.getInt(cursor.getColumnIndexOrThrow(Question.SCORE))
        }
}
