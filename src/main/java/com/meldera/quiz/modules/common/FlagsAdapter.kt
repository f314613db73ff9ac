/*
 * Shows a list of language flags, each row with an image and a name. Tapping a row stores that
 * language's value through PreferencesManager and then calls the adapter's listener. A row plays a
 * randomized zoom when it is bound at a position above any earlier one, and a detached row gets
 * its animation cleared and full opacity back.
 */
package com.meldera.quiz.modules.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pics.quiz.R
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.views.ScaleConstraintLayout
import com.meldera.quiz.repositories.PreferencesManager

class FlagsAdapter(
    private val languages: List<Constants.Language> = mutableListOf(),
    private val listener: () -> Unit
) : RecyclerView.Adapter<FlagsAdapter.ViewHolder>() {

    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    private var lastPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_flag, parent, false)
        ) {
            listener()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(languages[position])
        setAnimation(holder, position)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    private fun setAnimation(holder: ViewHolder, position: Int) {
        // After positions 0 to 5 have animated, binding 3 again on scroll-back skips this block.
        if (position > lastPosition) {
            holder.itemView.alpha = 0f

            // Each row gets its own random values, drawn inclusively from 200 to 500 and from 100
            // to 700, so rows do not move in lockstep.
            val animation = AnimationManager.zoomIn(
                0f,
                (200L..500L).random(),
                (100L..700L).random()
            )

            holder.itemView.anim(animation)

            lastPosition = position
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A row recycled mid-animation could otherwise stay transparent, since setAnimation sets
        // alpha to 0.
        holder.clearAnimation()
    }

    class ViewHolder(val view: View, val listener: () -> Unit) : RecyclerView.ViewHolder(view) {

        fun bind(language: Constants.Language) {
            view.findViewById<AppCompatImageView>(R.id.flagImageContainer).setImageResource(language.rsc)
            view.findViewById<AppCompatTextView>(R.id.txt_flag_name).text = language.nameText
            view.findViewById<ScaleConstraintLayout>(R.id.flagItemLayout).setOnClickListener {
                // The choice is saved before listener() runs, so the callback can read the new
                // selection.
                PreferencesManager(view.context).setLanguageSelected(language.value)
                listener()
            }
        }

        fun clearAnimation() {
            view.alpha = 1f
            view.clearAnimation()
        }
    }
}
