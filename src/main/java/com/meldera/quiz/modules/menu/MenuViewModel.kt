/*
 * Backs the quiz menu screen. getCategoriesList runs getCounters through dataBackgroundProcess,
 * and its completion turns the nine counts into completion and accuracy percentages, a six-entry
 * category list and the play-button state. Categories with no unanswered questions are deselected
 * on the shared user from MainManager, which is saved before the list is rebuilt. Observers of
 * categoriesListUpdated should read categoriesList when it fires. checkCategoriesSelected runs
 * last, so enablePlayButton reflects the pruned selection.
 */
package com.meldera.quiz.modules.menu

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.Category
import com.meldera.quiz.model.User
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.database.DatabaseManager

class MenuViewModel(application: Application) : BaseViewModel(application) {

    // MARK: -  ViewState -

    private val _enablePlayButton = MutableLiveData<Boolean>()
    /**
     * True when at least one of the six category flags on the user is set.
     */
    val enablePlayButton : LiveData<Boolean> get() = _enablePlayButton

    // MARK: -  LiveData -

    private val _categoriesListUpdated = MutableLiveData<Boolean>()
    val categoriesListUpdated : LiveData<Boolean> get() = _categoriesListUpdated

    /**
     * Whole percent of all questions that have been answered, rounded down by integer division.
     */
    private val _percentageCompleted = MutableLiveData<Int>()
    val percentageCompleted : LiveData<Int> get() = _percentageCompleted

    /**
     * Whole percent of answered questions that were answered correctly, rounded down.
     */
    private val _percentageCorrect = MutableLiveData<Int>()
    val percentageCorrect : LiveData<Int> get() = _percentageCorrect

    // MARK: - Variables -

    var categoriesList : ArrayList<Category> = ArrayList(6)

    // MARK: - Methods -

    fun checkCategoriesSelected()
    {
        val user = MainManager.getInstance(this.context).user

        // Reads the flags as stored. Call it after getCategoriesList has pruned unavailable
        // categories to get the final state.
        val enable = user.isScienceSelected || user.isGeographySelected || user.isHistorySelected || user.isArtSelected
                || user.isSportSelected || user.isEntertainmentSelected

        _enablePlayButton.value = enable
    }

    fun getCategoriesList()
    {
        // Reset at once, so code reading categoriesList before the completion runs sees an empty
        // list rather than the previous one.
        this.categoriesList = ArrayList(6)

        this.dataBackgroundProcess(method = { getCounters() }, completion = {

            (it as? ArrayList<*>)?.let {

                // A result that is not an ArrayList skips the whole update. Non-Int entries are
                // dropped, which would shift the indexes below.
                val ints = it.filterIsInstance<Int>()

                // Indexes must match getCounters: ints[8] is getAnsweredCount and ints[6] is
                // getCount. Fewer than nine Ints throws here.
                val answeredCount = ints[8]
                val totalCount = ints[6]
                val correctCount = ints[7]

                // Example: 40 answered of 200 total gives 20. A zero total yields 0 instead of
                // dividing by zero.
                if(totalCount != 0)
                {
                    // Percentage
                    _percentageCompleted.value = (100 * answeredCount) / totalCount
                }else _percentageCompleted.value = 0

                // Example: 30 correct of 40 answered gives 75. No answers yields 0.
                if(answeredCount != 0)
                {
                    _percentageCorrect.value = (100 * correctCount) / answeredCount
                }else _percentageCorrect.value = 0

                val user: User = MainManager.getInstance(this.context).user

                // Availabilities
                user.isScienceSelected =  (ints[0]>0 && user.isScienceSelected)
                // A category stays selected only while its unanswered count (indexes 0 to 5) is
                // above 0. This code deselects it but never reselects it.
                user.isGeographySelected =  (ints[1]>0 && user.isGeographySelected)
                user.isHistorySelected =  (ints[2]>0 && user.isHistorySelected)
                user.isSportSelected =  (ints[3]>0 && user.isSportSelected)
                user.isArtSelected =  (ints[4]>0 && user.isArtSelected)
                user.isEntertainmentSelected =  (ints[5]>0 && user.isEntertainmentSelected)

                // Saves the pruned selection before the list is built, so the stored user and the
                // list agree.
                MainManager.getInstance(this.context).updateUser(user)

                // Order follows getCounters indexes 0 to 5. The fourth argument is the current
                // selection, and the fifth tells whether unanswered questions remain.
                this.categoriesList = arrayListOf(

                        Category(Constants.Category.SCIENCE, R.drawable.ic_science_menu,
                                R.drawable.ic_science_sphere, user.isScienceSelected, ints[0]>0),

                        Category(Constants.Category.GEOGRAPHY, R.drawable.ic_geography_menu,
                                R.drawable.ic_geography_sphere, user.isGeographySelected, ints[1]>0),

                        Category(Constants.Category.HISTORY, R.drawable.ic_history_menu,
                                R.drawable.ic_history_sphere, user.isHistorySelected, ints[2]>0),

                        Category(Constants.Category.SPORT, R.drawable.ic_sports_menu,
                                R.drawable.is_sport_sphere, user.isSportSelected, ints[3]>0),

                        Category(Constants.Category.ART, R.drawable.ic_art_menu,
                                R.drawable.ic_art_sphere, user.isArtSelected, ints[4]>0),

                        Category(Constants.Category.ENTERTAINMENT, R.drawable.ic_entertainment_menu,
                                R.drawable.ic_entertainment_sphere, user.isEntertainmentSelected, ints[5]>0)
                        )

                // Always set to true, so observers treat every emission as a refresh.
                _categoriesListUpdated.value = true

                this.checkCategoriesSelected()
            }
        })
    }

    /**
     * Returns counts in fixed order: 0 to 5 are unanswered per category (science, geography,
     * history, sport, art, entertainment), 6 is all questions, 7 is correct answers and 8 is
     * answered.
     */
    private fun getCounters(): ArrayList<Int>
    {
        // Not answered
        val list = ArrayList<Int>(9)

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.SCIENCE.value)))

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.GEOGRAPHY.value)))

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.HISTORY.value)))

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.SPORT.value)))

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.ART.value)))

        list.add(DatabaseManager.getNotAnsweredCount(this.context, arrayListOf(Constants.Category.ENTERTAINMENT.value)))

        // The total and answered counts take no category filter, while the correct count is
        // filtered by allCategoriesStringList.
        list.add(DatabaseManager.getCount(this.context))
        list.add(DatabaseManager.getCorrectAnsweredCount(this.context, Constants.Category.allCategoriesStringList()))
        list.add(DatabaseManager.getAnsweredCount(this.context))

        return list
    }
}
