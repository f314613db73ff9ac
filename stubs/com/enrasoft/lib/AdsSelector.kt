// Stand-in for the maker's ad library (com.enrasoft.lib), which is not served here: no ad service
// is rebuilt. No banner or interstitial shows; a rewarded video that was set plays at once as a
// test ad. The "ads removed" flag is kept for real in SharedPreferences.
package com.enrasoft.lib

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class AdsSelector private constructor() {

    interface InterstitialListener {
        fun onAdClose()
        fun onAdLeftApplication()
    }

    interface RewardedListener {
        fun onRewardedNotReady()
        fun onRewardUser()
        fun onCloseVideoRewarded()
    }

    private var rewardedListener: RewardedListener? = null
    private var rewardedReady = false

    /** No banner is loaded. */
    fun preloadBanner(activity: Activity, container: ViewGroup?, backgroundColorRes: Int) {}

    /** No banner shows. */
    fun showBanner(activity: Activity) {}

    fun resumeBanner(activity: Activity) {}

    fun destroyBanner(activity: Activity) {}

    /** No interstitial is loaded, so the listener is never called. */
    fun setInterstitial(activity: Activity, seconds: Int, adId: String, listener: InterstitialListener) {}

    /** Answers whether an interstitial was shown: never. */
    fun showInterstitial(seconds: Int, activity: Activity): Boolean = false

    /** Makes one rewarded video ready; it tells [listener] how it went. */
    fun setRewardedVideo(activity: Activity, listener: RewardedListener, adId: String) {
        rewardedListener = listener
        rewardedReady = true
    }

    /**
     * A ready video plays at once as a test ad: the listener hears onRewardUser, then
     * onCloseVideoRewarded, and the video is used up. Otherwise it hears onRewardedNotReady.
     */
    fun showRewarded(activity: Activity, type: Int, showAlways: Boolean) {
        val listener = rewardedListener ?: return
        if (rewardedReady) {
            rewardedReady = false
            listener.onRewardUser()
            listener.onCloseVideoRewarded()
        } else {
            listener.onRewardedNotReady()
        }
    }

    fun removeAds(context: Context) {
        prefs(context).edit().putBoolean(ADS_REMOVED, true).apply()
    }

    fun isAdsRemove(context: Context): Boolean = prefs(context).getBoolean(ADS_REMOVED, false)

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "ads_selector"
        private const val ADS_REMOVED = "ads_removed"
        private val instance = AdsSelector()

        fun getInstance(): AdsSelector = instance
    }
}
