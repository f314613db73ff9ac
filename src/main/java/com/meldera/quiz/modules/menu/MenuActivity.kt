/*
 * Runs the quiz's menu screen. A spinner shows until the view model reports its category list, and
 * then a RecyclerView of categories fills in with on/off switches. setViews links MenuViewModel
 * LiveData to the statistics texts, progress bars and play button. It hides the controls and
 * reveals them through chained animations, and it attaches the click handlers. onResume rereads
 * the counters and asks the view model to reload categories, which reaches loadRecyclerView
 * through the categoriesListUpdated observer. A switch tap in MenuAdapter flips the matching flag
 * on the user from MainManager, saves that user, and calls back to the view model to recheck the
 * selection.
 */
package com.meldera.quiz.modules.menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.Analytics
import com.enrasoft.lib.EnrasoftLib
import com.enrasoft.lib.consent.ConsentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.drive.Drive
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.Category
import com.meldera.quiz.modules.common.FlagsDialog
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.other.getCurrentLanguage
import com.meldera.quiz.other.getResId
import com.meldera.quiz.other.views.ClickAfterAnimListener
import com.meldera.quiz.repositories.PreferencesManager
import kotlinx.android.synthetic.main.activity_menu.*
import kotlinx.android.synthetic.main.item_category.view.*

class MenuActivity : BaseActivity<MenuViewModel>(), GenericDialog.GenericDialogListener,
    FlagsDialog.FlagsDialogListener {
    // Builds the explicit intent that opens this screen; it carries no extras.
    companion object {
        fun createIntent(context: Context) = Intent(context, MenuActivity::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.activity_menu

    // Override methods

    override fun setViews() {
        // The spinner stays up until the first true value of categoriesListUpdated reaches
        // loadRecyclerView, which hides it.
        waitScreen(true)

        // Sends the stored score and brains count as string values under the menu screen key, once
        // per setViews call.
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_MENU, Constants.TRACK_SCORE, "${PreferencesManager(this).score}")
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_MENU, Constants.TRACK_BRAINS, "${PreferencesManager(this).brains}")

        // Games sign-in is requested together with the Drive app-folder scope.
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build()
        GoogleSignIn.getClient(this, signInOptions)

        // The banner is preloaded here so it is ready when the last entry animation calls
        // showBanner.
        AdsSelector.getInstance().preloadBanner(this, null, R.color.blue_bottom)

        // Only true rebuilds or refreshes the list; false leaves the list and the spinner as they
        // are.
        viewModel.categoriesListUpdated.observe(this, Observer {
            if (it) {
                loadRecyclerView()
            }
        })
        // The value is a whole percent and max is fixed at 100, so it maps straight onto the bar;
        // for example, 45 gives "45% " plus the completed string and a bar at 45/100.
        viewModel.percentageCompleted.observe(this, Observer {
            val text = "$it% ${getString(R.string.completed)}"
            statistics1PercentageText.text = text

            totalProgress.max = 100
            totalProgress.progress = it
        })
        viewModel.percentageCorrect.observe(this, Observer {
            val text = "$it% ${getString(R.string.correct)}"
            statistics2PercentageText.text = text

            statistics2Progress.max = 100
            statistics2Progress.progress = it
        })
        // The button and its image follow the same flag, so neither can be tapped while the view
        // model disables play.
        viewModel.enablePlayButton.observe(this, Observer {
            playButton.isEnabled = it
            playButtonImageView.isEnabled = it
        })

        // Everything starts hidden for the entry animation; the flag uses INVISIBLE so it keeps
        // its layout space and appears only when its container finishes zooming in.
        flagImage.visibility = View.INVISIBLE
        shopImageButton.alpha = 0f
        consentImageButton.alpha = 0f
        playButton.alpha = 0f
        menuButtonLayout.alpha = 0f
        soundImage.alpha = 0f
        musicImage.alpha = 0f
        leaderboardImage.alpha = 0f
        flagImageContainer.alpha = 0f
        brainsMenuLayout.alpha = 0f
        scoreLayout.alpha = 0f

        // The menu layout slides up first, and every other control starts its zoom-in from that
        // end callback; the banner appears only after the brains layout finishes.
        menuButtonLayout.anim(AnimationManager.slideUp(500), myOnAnimationEnd = {
            playButton.anim(AnimationManager.zoomIn(5f, 200, 500))
            consentImageButton.anim(AnimationManager.zoomIn(0f, 70))
            soundImage.anim(AnimationManager.zoomIn(0f, 70, 70))
            musicImage.anim(AnimationManager.zoomIn(0f, 70, 140))
            flagImageContainer.anim(AnimationManager.zoomIn(0f, 70), myOnAnimationEnd = {
                flagImage.visibility = View.VISIBLE
            })
            shopImageButton.anim(AnimationManager.zoomIn(0f, 70, 70))
            leaderboardImage.anim(AnimationManager.zoomIn(0f, 70, 140))
            scoreLayout.anim(AnimationManager.zoomIn(0f, 100, 200))
            brainsMenuLayout.anim(AnimationManager.zoomIn(0f, 100, 200),
                myOnAnimationEnd = {
                    AdsSelector.getInstance().showBanner(this)
                })
        })

        // A language picked in FlagsDialog comes back through onFlagDialogChanged.
        flagImageContainer.setOnClickListener {
            FlagsDialog.newInstance(this, null)
        }
        brainsMenuLayout.setOnClickListener {
            Navigator.startShopActivity(this)
        }
        leaderboardImage.setOnClickListener {
            Navigator.startStatisticsActivity(this)
        }
        statisticsLayout.setOnClickListener {
            Navigator.startStatisticsActivity(this)
        }
        shopImageButton.setOnClickListener {
            Navigator.startShopActivity(this)
        }
        consentImageButton.setOnClickListener {
            ConsentActivity.showConsentActivity(this, R.string.app_name, R.mipmap.ic_launcher, true, false)
        }

        setFlag()

        // Each tap reads the stored setting once, writes the opposite value and swaps the icon to
        // match, using a fresh PreferencesManager for each access.
        soundImage.setOnClickListener {
            if (PreferencesManager(this).soundOn) {
                PreferencesManager(this).soundOn = false
                soundImage.setImageResource(R.drawable.speaker_off)
            } else {
                PreferencesManager(this).soundOn = true
                soundImage.setImageResource(R.drawable.speaker_on)
            }
        }

        // Besides the preference and icon, this starts or stops the inherited sound service, so
        // playback follows the setting at once.
        musicImage.setOnClickListener {
            if (PreferencesManager(this).musicOn) {
                PreferencesManager(this).musicOn = false
                musicImage.setImageResource(R.drawable.music_off)
                stopSoundService()
            } else {
                PreferencesManager(this).musicOn = true
                musicImage.setImageResource(R.drawable.music_on)
                startSoundService()
            }
        }

        // Navigation waits until the button's press animation has finished.
        playButton.setClickAfterAnim(object : ClickAfterAnimListener {
            override fun onClickAfterAnim() {
                Log.d("setTouchAnim", "playButton.setOnClickListener")
                Navigator.startGameActivity(this@MenuActivity)
            }
        })

        // Closing the interstitial or leaving the app through it finishes this activity.
        AdsSelector.getInstance().setInterstitial(this,
            Constants.SECONDS_TO_SHOW_AD,
            getString(R.string.admob_interstitial_id),
            object : AdsSelector.InterstitialListener {
                override fun onAdClose() {
                    finish()
                }

                override fun onAdLeftApplication() {
                    finish()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // The banner is resumed each time the screen returns to the foreground.
        AdsSelector.getInstance().resumeBanner(this)

        // Counts are reread on every resume, so changes made in the shop or the game show on
        // return.
        brainsCountMenuText.text = "${PreferencesManager(this).brains}"
        scoreText.text = "${PreferencesManager(this).score}"

        setAudio()
        // This reloads categories on each resume, which fires categoriesListUpdated and refreshes
        // the list.
        viewModel.getCategoriesList()

        // Both prompts are requested on every resume; the library decides whether they actually
        // appear.
        EnrasoftLib.showCookiesView(this)
        EnrasoftLib.tryToShowRate(this, getString(R.string.app_name), R.mipmap.ic_launcher)

    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner is released after the activity's own teardown.
        AdsSelector.getInstance().destroyBanner(this)
    }

    // PRIVATE METHODS

    private fun setAudio() {
        // Sets both icons from the stored preferences; setViews only changes them on a tap, so
        // this is what shows the saved state.
        if (PreferencesManager(this).musicOn) {
            musicImage.setImageResource(R.drawable.music_on)
        } else {
            musicImage.setImageResource(R.drawable.music_off)
        }

        if (PreferencesManager(this).soundOn) {
            soundImage.setImageResource(R.drawable.speaker_on)
        } else {
            soundImage.setImageResource(R.drawable.speaker_off)
        }
    }

    // Builds a drawable name from the language code, for example "es" gives "ic_es"; a null or
    // non-positive id falls back to the earth icon.
    private fun setFlag() {
        val lang = getCurrentLanguage(this)
        val flagImgRsc = getResId("ic_$lang", this)
        if (flagImgRsc != null && flagImgRsc > 0) {
            flagImage.setImageResource(flagImgRsc)
        } else {
            flagImage.setImageResource(R.drawable.ic_earth)
        }
    }

    // The first call creates the adapter around viewModel.categoriesList, and later calls only
    // notify a change, so the view model must update that same list object rather than replace it.
    private fun loadRecyclerView() = with(this@MenuActivity) {
        waitScreen(false)

        if (categoriesList.adapter != null) {
            categoriesList.adapter!!.notifyDataSetChanged()
        } else {
            categoriesList.setHasFixedSize(true)
            categoriesList.layoutManager = LinearLayoutManager(this)
            categoriesList.adapter = MenuAdapter(this, viewModel.categoriesList) {
                viewModel.checkCategoriesSelected()
            }
        }
    }

    // The back press goes to the library's quit screen without calling super, so it does not close
    // the activity directly.
    override fun onBackPressed() {
        EnrasoftLib.showQuitApps(this)
    }

    override fun onGenericDialogLeftClicked(_tag: String) {}

    // Only the right button acts: it finishes the activity, while the left button and dismiss do
    // nothing.
    override fun onGenericDialogRightClicked(_tag: String) = finish()

    override fun onGenericDialogDismiss(_tag: String) {}

    // After a language change the app restarts from the splash screen so the new language loads.
    override fun onFlagDialogChanged() {
        Navigator.startSplashActivity(this)
    }

    // INVISIBLE rather than GONE keeps the spinner's space in the layout.
    private fun waitScreen(visible: Boolean) {
        if (visible) {
            prgBarMenuActivity.visibility = View.VISIBLE
        } else {
            prgBarMenuActivity.visibility = View.INVISIBLE
        }
    }

    // ADAPTER

    class MenuAdapter(
        private val activity: Activity,
        private val categoriesList: ArrayList<Category>,
        private val listener: () -> Unit
    ) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
        /**
         * Highest position animated so far; it starts at -1 so position 0 animates.
         */
        private var lastPosition = -1

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(activity, categoriesList, position)
            setAnimation(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            // Each holder's callback forwards to the adapter's listener, which is the activity's
            // call to checkCategoriesSelected.
            return ViewHolder(view) {
                listener()
            }
        }

        override fun getItemCount(): Int = categoriesList.size

        /**
         * Only positions past the highest one animated so far get the entry effect, with a random
         * delay of 100–700 ms and duration of 200–500 ms; after showing 0–4, rebinding 2 does not
         * animate again, and this stays true after notifyDataSetChanged because lastPosition is
         * never reset.
         */
        private fun setAnimation(holder: ViewHolder, position: Int) {
            if (position > lastPosition) {
                holder.itemView.alpha = 0f
                val startDelay = (100L..700L).random()
                val duration = (200L..500L).random()
                holder.itemView.anim(AnimationManager.zoomIn(0f, duration, startDelay))
                lastPosition = position
            }
        }

        /**
         * A view detached mid-animation is reset to full opacity, so a recycled holder is not left
         * transparent.
         */
        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.clearAnimation()
        }

        class ViewHolder(view: View, val listener: () -> Unit) : RecyclerView.ViewHolder(view) {
            val thisView = view

            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * A selectable category shows its switch from isPreviousSelected and hides the
             * completed text; otherwise only the completed text shows.
             */
            fun bind(activity: Activity, categoriesList: ArrayList<Category>, pos: Int) = with(thisView) {
                val category = categoriesList[pos]
                itemCategoryImage.setImageResource(category.imgRsc)
                itemCategoryText.setText(category.id.textRsc)
                itemCategorySphereImage.setImageResource(category.sphereRsc)
                if (category.isSelectable) {
                    itemCategoryButton.visibility = View.VISIBLE
                    itemCategoryButton.setImageResource(getSwitchResource(category.isPreviousSelected))
                    completedText.visibility = View.GONE
                } else {
                    itemCategoryButton.visibility = View.GONE
                    completedText.visibility = View.VISIBLE
                }
                // Disabling the item keeps touches on completed categories from reaching the click
                // handler below.
                this@ViewHolder.itemView.isEnabled = category.isSelectable
                this@ViewHolder.itemView.setOnClickListener {
                    val user = MainManager.getInstance(activity).user
                    // Each branch flips the user's flag for that category and yields the new
                    // value; for example, tapping HISTORY while isHistorySelected is false stores
                    // true and shows the check-on drawable.
                    val isSelected = when (category.id) {
                        Constants.Category.SCIENCE -> { user.isScienceSelected = changeSwitch(user.isScienceSelected)
                            user.isScienceSelected
                        }
                        Constants.Category.GEOGRAPHY -> { user.isGeographySelected = changeSwitch(user.isGeographySelected)
                            user.isGeographySelected
                        }
                        Constants.Category.HISTORY -> { user.isHistorySelected = changeSwitch(user.isHistorySelected)
                            user.isHistorySelected
                        }
                        Constants.Category.ART -> { user.isArtSelected = changeSwitch(user.isArtSelected)
                            user.isArtSelected
                        }
                        Constants.Category.SPORT -> { user.isSportSelected = changeSwitch(user.isSportSelected)
                            user.isSportSelected
                        }
                        Constants.Category.ENTERTAINMENT -> { user.isEntertainmentSelected = changeSwitch(user.isEntertainmentSelected)
                            user.isEntertainmentSelected
                        }
                    }
                    // The model flag is updated so later rebinds show the new state; the user is
                    // saved before the listener runs, so the view model rechecks data that is
                    // already stored.
                    category.isPreviousSelected = isSelected
                    itemCategoryButton.setImageResource(getSwitchResource(isSelected))
                    MainManager.getInstance(activity).updateUser(user)
                    listener()
                }
            }

            /**
             * Negates the current state to give the toggled value.
             */
            private fun changeSwitch(isSelected: Boolean) = !isSelected

            private fun getSwitchResource(isSelected: Boolean) =
                if (isSelected) R.drawable.category_check_on else R.drawable.category_check_off
        }
    }

}
