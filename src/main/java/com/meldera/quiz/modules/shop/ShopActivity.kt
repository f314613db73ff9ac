/*
 * Shows a shop screen: a three-column grid of items and separators, a sale banner, and a
 * rewarded-video offer, all fed by ShopViewModel. setViews shows a progress bar and calls
 * loadData; when loadList emits true it builds a RecyclerAdapter over viewModel.shopList. The
 * adapter's click callback either starts a rewarded video or calls launchBuy with the item's
 * skuDetails. A reward is handed to the view model only once two flags on the view model are both
 * set, one by the reward callback and one by onPostResume. showCongrats opens a dialog, and
 * closing that dialog returns to the splash screen once ads are removed.
 */
package com.meldera.quiz.modules.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.enrasoft.lib.AdsSelector
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.ShopData
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.repositories.PreferencesManager

import kotlinx.android.synthetic.main.activity_shop.*
import kotlinx.android.synthetic.main.item_shop.view.*
import kotlinx.android.synthetic.main.item_shop_separator.view.*

class ShopActivity : BaseActivity<ShopViewModel>(), AdsSelector.RewardedListener, GenericDialog.GenericDialogListener {

    private val TAG = "ShopActivity"

    override fun getLayoutResId(): Int {
        return R.layout.activity_shop
    }

    // Serves one holder type for items and one for separators, chosen by each ShopData's viewType,
    // and maps the item click into the three-argument listener.
    class RecyclerAdapter(private val activity: Activity, private val shopDataList: MutableList<ShopData>, private val listener: (ShopData, Boolean, Boolean)-> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Highest position animated so far; -1 lets position 0 animate on its first bind.
         */
        private var lastPosition = -1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(holder is ViewHolderItem){
                holder.bind(shopDataList[position], activity)
            }else if (holder is ViewHolderSeparator){
                holder.bind(shopDataList[position], activity)
            }

            setAnimation(holder, position)
        }

        /**
         * Animates a position only the first time the list reaches it going forward. For example,
         * after positions 0 to 8 are bound, lastPosition is 8, so scrolling back to position 2
         * binds it without animating. Duration is picked from 200 to 500 ms and delay from 100 to
         * 700 ms, both inclusive.
         */
        private fun setAnimation(holder: RecyclerView.ViewHolder, position: Int){
            if (position > lastPosition) {
                // The view starts transparent and the zoom-in brings it back; setting this before
                // anim avoids a visible flash before the delayed start.
                holder.itemView.alpha = 0.0f
                holder.itemView.anim(AnimationManager.zoomIn(from = 0.0f, myDuration = (200L..500L).random(), myOffset = (100L..700L).random()))

                lastPosition = position
            }
        }

        /**
         * A holder can leave the screen while its delayed zoom-in is still pending and stay at
         * alpha 0. Resetting alpha and clearing the animation keeps a recycled holder visible.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            if(holder is ViewHolderItem){
                holder.clearAnimation()
            }else if (holder is ViewHolderSeparator){
                holder.clearAnimation()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The listener receives (item, rate-the-app, watch-video) flags depending on the view type
            return when (viewType) {
                // Types 0, 1 and 3 share the item layout and differ only in the flags they pass.
                // Every other type, such as 2 and 4, gets the separator layout.
                0 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view){ shopData ->
                        listener(shopData, false, false)
                    }
                }
                1 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view){ shopData ->
                        listener(shopData, false, true)
                    }
                }
                3 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view){ shopData ->
                        listener(shopData, true, false)
                    }
                }
                else -> {
                    val view = inflater.inflate(R.layout.item_shop_separator, parent, false)
                    ViewHolderSeparator(view)
                }
            }

        }

        /**
         * The adapter gets its types straight from the data, so onCreateViewHolder and getSpanSize
         * must agree on the same viewType numbers.
         */
        override fun getItemViewType(position: Int): Int {
            return shopDataList[position].viewType
        }

        override fun getItemCount(): Int {
            return shopDataList.size
        }

        class ViewHolderSeparator(private val thisView: View) :
           RecyclerView.ViewHolder(thisView) {

            fun clearAnimation(){
                thisView.alpha = 1.0f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity){
                // View type 4 is a separator without text
                if(shopData.viewType == 4){
                    thisView.separatorText.text = ""
                }else{
                    // Any separator type other than 4 must carry a valid string resource in
                    // txtRscSeparator, or getString throws.
                    thisView.separatorText.text = activity.resources.getString(shopData.txtRscSeparator)
                }
            }
        }

        class ViewHolderItem(private val thisView: View, private val listener: (ShopData)-> Unit) :
            RecyclerView.ViewHolder(thisView) {

            fun clearAnimation(){
                thisView.alpha = 1.0f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity){

                // The remove-ads flag takes priority: it shows the badge and hides the bottom
                // caption whatever the viewType.
                if(shopData.removeAds){
                    thisView.noAdsItemSHop.visibility = View.VISIBLE
                    thisView.bottomTextContainerShop.visibility = View.GONE
                }else{
                    thisView.noAdsItemSHop.visibility = View.GONE
                    when(shopData.viewType){
                        1 -> {
                            thisView.bottomTextContainerShop.visibility = View.VISIBLE
                            thisView.bottomTextShop.text = activity.resources.getString(R.string.watch_video)
                        }
                        3 -> {
                            thisView.bottomTextContainerShop.visibility = View.VISIBLE
                            thisView.bottomTextShop.text = activity.resources.getString(R.string.rate_the_app)
                        }
                        else -> {
                            thisView.bottomTextContainerShop.visibility = View.GONE

                        }
                    }
                }

                thisView.itemShopButton.text = shopData.price
                thisView.brainsItemShopImage.setImageResource(shopData.imgRsc)
                // The click listener is replaced on every bind, so a recycled holder always
                // reports the ShopData it is showing now.
                thisView.parentItemShopContainer.setOnClickListener {
                    listener(shopData)
                }
            }

        }
    }

    override fun setViews() {
        setWaitScreen(true)
        // The sale banner stays invisible until the list has loaded, then zooms in at the same
        // time as the grid appears.
        saleContainer.alpha =0.0f
        // Preloads a rewarded video so that video() can show one without waiting.
        // onRewardedNotReady and onCloseVideoRewarded load a new one.
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id))

        // Only a true value builds the adapter. Every true emission creates a new adapter over the
        // same shopList.
        viewModel.loadList.observe(this, Observer {
            if(it){
                setWaitScreen(false)
                itemShopButton.text = viewModel.sale.price
                saleContainer.anim(AnimationManager.zoomIn(from = 0.0f, myDuration = 300L, myOffset = 500L))

                shopRecycler.adapter = RecyclerAdapter(this, viewModel.shopList){ shopData, like, ads ->
                    if(ads){
                        video()
                    }else if(!like && !ads){
                        shopData.skuDetails?.let { skuD ->
                            viewModel.launchBuy(this, skuD)
                        }
                    }
                }
            }
        })

        saleContainer.setOnClickListener {
            viewModel.launchBuySale(this@ShopActivity)
        }

        viewModel.showCongrats.observe(this, Observer {
            // Reads the brains total from preferences again so the header shows the balance after
            // the purchase.
            brainsShopText.text = PreferencesManager(this).getBrains().toString()
            GenericDialog.newInstance(
                this,
                null,
                getString(R.string.congratulations),
                "$it ${getString(R.string.stars)}",
                getString(R.string.ok),
                null,
                null,
                R.drawable.fire_cracker,
                true
            )
        })

        // The layout manager is set in the block passed to the top-bar slide-down animation. The
        // span lookup reads viewModel.shopList, the same list the adapter holds.
        shopTopLayout.anim(AnimationManager.slideDown()) {
            shopRecycler.setHasFixedSize(true)
            val layoutManager = GridLayoutManager(this, 3)
            // Items of view type 2 take the full row
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val shopData: ShopData = viewModel.shopList[position]
                    return if (shopData.viewType == 2) 3 else 1
                }
            }
            shopRecycler.layoutManager = layoutManager

        }

        brainShopSaleBottomImage.anim(AnimationManager.rotate())

        viewModel.loadData()
        backButton.setOnClickListener{
            onBackPressed()
        }
    }

    // Marks the activity as in the foreground again. If the reward already arrived while the video
    // covered the screen, this call is the one that delivers it.
    override fun onPostResume() {
        super.onPostResume()
        viewModel.showRewardedResumeDone = true
        tryToShowRewarded()
    }

    // Both flags must be set, in either order. For example, onRewardUser while paused sets only
    // the ad flag, and the later onPostResume sets the other and fires isFromRewarded. Clearing
    // both flags first makes each reward fire once.
    private fun tryToShowRewarded(){
        if(viewModel.showRewardedResumeDone && viewModel.showRewardedAdFinishedDone){
            viewModel.showRewardedResumeDone = false
            viewModel.showRewardedAdFinishedDone = false
            viewModel.isFromRewarded()
        }
    }

    fun video(){
        // The reward result comes back later through the RewardedListener callbacks below, not
        // from this call.
        AdsSelector.getInstance().showRewarded(this, 0, true)
    }

    override fun onRewardedNotReady() {
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id))
        Toast.makeText(this, "Video not ready", Toast.LENGTH_LONG).show()
    }

    override fun onRewardUser() {
        viewModel.showRewardedAdFinishedDone = true
        tryToShowRewarded()
    }

    override fun onCloseVideoRewarded() {
        AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id))
    }

    override fun onPause() {
        super.onPause()
        // Clears the resume flag so a reward that arrives while paused waits for the next
        // onPostResume.
        viewModel.showRewardedResumeDone = false
    }

    fun setWaitScreen(set: Boolean){
        prgBarShopActivity.visibility = if(set) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        // Refreshes the balance every time the screen returns, since it may change elsewhere.
        brainsShopText.text = PreferencesManager(this).getBrains().toString()
    }

    override fun onGenericDialogRightClicked(_tag: String) {
        dialogClose()
    }

    override fun onGenericDialogLeftClicked(_tag: String) {
        dialogClose()
    }

    override fun onGenericDialogDismiss(_tag: String) {
        dialogClose()
    }

    // All three dialog outcomes go through this check. If ads are now removed, the app restarts
    // from the splash screen.
    private fun dialogClose(){
        if(AdsSelector.getInstance().isAdsRemove(this)){
            Navigator.startSplashActivity(this)
        }
    }

    companion object{
        fun createIntent(context: Context) = Intent(context, ShopActivity::class.java)
    }

}
