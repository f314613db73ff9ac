/*
 * Builds the statistics screen's cards from question counts in the database and publishes them
 * through LiveData. getStatistics hands readStatistics to the shared background executor. The
 * finished list is then set on the main thread, where observers of statisticsList receive it. Each
 * card costs three count queries, and each query opens the current language's database.
 */
package com.meldera.quiz.modules.statistics

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.Statistics
import com.meldera.quiz.other.Constants
import com.meldera.quiz.repositories.database.DatabaseManager

class StatisticsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Only this class writes the list, and screens observe the read-only statisticsList. It holds
     * no value until the first getStatistics completes.
     */
    private val _statisticsList = MutableLiveData<ArrayList<Statistics>>()
    val statisticsList: LiveData<ArrayList<Statistics>> get() = _statisticsList

    /**
     * Reads the figures off the main thread: index 0 is the total, then one entry per category in
     * Constants.Category order.
     */
    fun getStatistics() {
        // Setting value directly works here because dataBackgroundProcess runs the completion on
        // the main thread.
        dataBackgroundProcess({ readStatistics() }, {
            // The cast holds because readStatistics, which returns ArrayList<Statistics>, is the
            // only producer passed here.
            @Suppress("UNCHECKED_CAST")
            _statisticsList.value = it as ArrayList<Statistics>
        })
    }

    private fun readStatistics(): ArrayList<Statistics> {
        // The total card shows no icon.
        val list = arrayListOf(
            readStatistic(context.getString(R.string.total), Constants.Category.allCategoriesStringList(), 0)
        )
        // The order of values() sets the order of the cards after the total.
        Constants.Category.values().forEach {
            // A single-element list makes the IN clause match just this category.
            list.add(readStatistic(context.getString(it.textRsc), arrayListOf(it.value), menuIcon(it)))
        }
        return list
    }

    /**
     * Completed is answered of all questions; right and wrong percentages are of the answered
     * ones. Each is 0 when there is nothing to divide by.
     */
    private fun readStatistic(name: String, categories: ArrayList<String>, imageRsc: Int): Statistics {
        val count = DatabaseManager.getCount(context, categories)
        val answered = DatabaseManager.getAnsweredCount(context, categories)
        val right = DatabaseManager.getCorrectAnsweredCount(context, categories)
        // answered counts both CORRECT and WRONG rows, so subtracting right leaves the wrong ones.
        // For example, count 50, answered 20 and right 15 give wrong 5, completed 40, right 75 and
        // wrong 25. Integer division truncates, so answered 3 and right 1 give 33 and 66.
        val wrong = answered - right
        return Statistics(
            name,
            count,
            if (count != 0) answered * 100 / count else 0,
            right,
            wrong,
            if (answered != 0) right * 100 / answered else 0,
            if (answered != 0) wrong * 100 / answered else 0,
            imageRsc
        )
    }

    /**
     * A when expression over the enum must cover every case, so a new category does not compile
     * until it is given an icon here.
     */
    private fun menuIcon(category: Constants.Category) = when (category) {
        Constants.Category.SCIENCE -> R.drawable.ic_science_menu
        Constants.Category.GEOGRAPHY -> R.drawable.ic_geography_menu
        Constants.Category.HISTORY -> R.drawable.ic_history_menu
        Constants.Category.ART -> R.drawable.ic_art_menu
        Constants.Category.SPORT -> R.drawable.ic_sports_menu
        Constants.Category.ENTERTAINMENT -> R.drawable.ic_entertainment_menu
    }
}
