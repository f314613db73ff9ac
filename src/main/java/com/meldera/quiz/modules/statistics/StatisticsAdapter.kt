/*
 * Adapts the category entries (the totals row is already removed by StatisticsActivity) into
 * item_statistics rows. Each row shows the entry's name, completion and right/wrong counts and
 * percentages, plus an icon. The adapter keeps the list it is given and reads positions straight
 * from it.
 */
package com.meldera.quiz.modules.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.enrasoft.lib.views.StrokedTextView
import com.pics.quiz.R
import com.meldera.quiz.model.Statistics

class StatisticsAdapter(
    val context: Context,
    private val statisticsList: ArrayList<Statistics> = arrayListOf()
) :
    RecyclerView.Adapter<StatisticsAdapter.ViewHolder>() {

    private var lastPosition = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes directly into the list handed over by the activity, whose size
        // getItemCount reports.
        holder.bind(statisticsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only for layout params.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_statistics,
                parent,
                false
            ), context
        )
    }

    override fun getItemCount() = statisticsList.size

    class ViewHolder(val view: View, val context: Context) :
        RecyclerView.ViewHolder(view) {
        /**
         * Looks up every child view on each bind instead of caching references, writing all fields
         * so a recycled row keeps no values from its previous entry.
         */
        fun bind(statistic: Statistics) {
            with(statistic){
                view.findViewById<StrokedTextView>(R.id.nameStatisticLabel).text = nameStatisticLabel
                view.findViewById<AppCompatTextView>(R.id.nameStatisticText).text = nameStatisticText.toString()
                view.findViewById<AppCompatTextView>(R.id.completedStatisticText).text = asPercentage(completedPercentage)
                view.findViewById<AppCompatTextView>(R.id.rightStatisticText).text = right.toString()
                view.findViewById<AppCompatTextView>(R.id.wrongStatisticText).text = wrong.toString()
                view.findViewById<AppCompatTextView>(R.id.percentageRightStatisticLabel).text = asPercentage(rightPercentage)
                view.findViewById<AppCompatTextView>(R.id.percentageWrongStatisticText).text = asPercentage(wrongPercentage)
                // imageRsc is used as a drawable resource id.
                view.findViewById<AppCompatImageView>(R.id.iconStatisticItemImage).setImageResource(imageRsc)
            }
        }
        /**
         * Same format as StatisticsActivity.asPercentage, e.g. 40 becomes "40%".
         */
        private fun asPercentage(number:Int):String="$number%"
    }

}
