/*
 * Runs the in-app coin shop. loadData builds a fixed catalogue and a separate sale item, then
 * creates a Play Billing client. Once the client connects, it fetches store prices and any owned
 * purchases. Fetched SkuDetails are copied onto matching entries, and loadList tells the view to
 * redraw. Each purchase from the billing listener or from queryPurchases is consumed, and each OK
 * consume credits brains for the matching sku, may remove ads and posts the amount to
 * showCongrats. onResume checks owned purchases again and reconnects first if the client is not
 * ready.
 */
package com.meldera.quiz.modules.shop

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.enrasoft.lib.AdsSelector
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.ShopData
import com.meldera.quiz.other.MainManager

class ShopViewModel(application: Application) : BaseViewModel(application), PurchasesUpdatedListener {
    /**
     * This is rebuilt by loadData and replaced after the price lookup. It is lateinit, so
     * querySkuDetails and finishConsume need loadData to have run first.
     */
    lateinit var shopList: ArrayList<ShopData>
    /**
     * The sale is kept out of shopList. Its sku is still added to the price query, and it is
     * checked on its own after a consume.
     */
    lateinit var sale : ShopData
    private var billingClient: BillingClient? = null
    /**
     * Carries the number of brains just credited, so the view can show that amount.
     */
    private val _showCongrats = MutableLiveData<Int>()
    val showCongrats: LiveData<Int> get() = _showCongrats
    private val _loadList = MutableLiveData<Boolean>()
    val loadList: LiveData<Boolean> get() = _loadList
    /**
     * Public flags for the view to set and read; nothing in this class changes them.
     */
    var showRewardedAdFinishedDone = false
    var showRewardedResumeDone = false

    fun loadData() {
        shopList = arrayListOf(
            ShopData("separator",false,0,"",false,false,R.drawable.coins_1,2,R.string.stars_shop),
            ShopData("coins_2017_20",true,50,"0.99$",false,false,R.drawable.coins_1,0,0),
            ShopData("coins_2017_50",true,120,"1.99$",false,false,R.drawable.coins_2,0,0),
            ShopData("separator",false,0,"",false,false,R.drawable.coins_1,2,R.string.remove_ads),
            ShopData("coins_2017_150",true,300,"4.99$",false,true,R.drawable.coins_3,0,0),
            ShopData("coins_2017_450",true,1000,"10.99$",false,true,R.drawable.coins_5,0,0),
            ShopData("coins_2017_3500",true,9000,"43.99$",false,true,R.drawable.coins_6,0,0),
            ShopData("separator",false,0,"",false,false,R.drawable.coins_1,2,R.string.free_stars),
            ShopData("free_1",true,40,context.resources.getString(R.string.free),true,false,R.drawable.video_shop,1,0)
        )

        // The sale entry is priced and credited like the catalogue but never added to shopList.
        sale = ShopData("coins_2020_sale",true,1750,"43.99$",false,true,0,0,0)
        setupBilling()
        // Price and purchase queries need a connected client, so they run only from the setup
        // callback and only when setup reports OK.
        startConnection {
            querySkuDetails()
            queryPurchases()
        }
    }

    private fun setupBilling() {
        // The billing library requires enablePendingPurchases before build. The listener given
        // here receives purchase updates and sends each purchase from an OK result to
        // handlePurchase, ignoring other response codes.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases().setListener { billingResult, purchases ->
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            purchases?.let { purchasesList ->
                                for (purchase in purchasesList) {
                                    handlePurchase(purchase)
                                }
                            }
                        }
                    }
                }.build()
    }

    private fun startConnection(listener: () -> Unit) {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // If setup fails, the listener is dropped without a retry, so loadData's
                    // queries never run and loadList stays unset.
                    listener()
                }
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect is only logged; later calls through executeRequest reconnect when
                // isReady is false.
                Log.e("startConnection", "onBillingServiceDisconnected")
            }
        })
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        // Only entries whose viewType is 0 are queried, together with the sale sku.
        shopList.forEach { shopData->
            if(shopData.viewType == 0) skuList.add(shopData.sku)
        }
        skuList.add(sale.sku)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Each returned detail replaces the placeholder price string on every entry
                    // with the same sku. It also stores the SkuDetails that launchBuy needs.
                    skuDetailsList.forEach { skuDetails ->
                        shopList.forEach { shopData->
                            if (shopData.sku == skuDetails.sku) {
                                shopData.price = skuDetails.price
                                shopData.skuDetails = skuDetails
                            }
                        }
                        if (sale.sku == skuDetails.sku) {
                            sale.price = skuDetails.price
                            sale.skuDetails = skuDetails
                        }
                        // Entries with viewType 4 are removed from the list each time a detail is
                        // processed.
                        shopList = ArrayList(shopList.filter { it.viewType != 4 })
                    }
                }
                // This is posted even when the query fails or returns null, so the view still
                // redraws, with placeholder prices. setValue must run on the main thread.
                _loadList.value = true
            }
        })
    }

    private fun queryPurchases() {
        // Synchronous lookup of owned one-time products. A product still owned here was never
        // consumed, so it is consumed and credited now.
        val purchasesResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchasesResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            purchasesResult.purchasesList?.forEach { purchase ->
                if (verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    finishConsume(purchase)
                }
            }
        }
    }

    fun onResume(){
        // Does nothing before loadData has created the client.
        billingClient?.let {
            executeRequest {
                queryPurchases()
            }
        }
    }

    private fun executeRequest(run: () -> Unit) {
        // A ready client runs the request at once; otherwise it reconnects and runs the request
        // only after an OK setup.
        if (billingClient?.isReady == true) {
            run()
        } else {
            startConnection(run)
        }
    }

    fun isFromRewarded() {
        // Fixed reward of 40 brains for a watched rewarded video, the same amount the free_1 entry
        // lists.
        addBrains(40)
        _showCongrats.value = 40
    }

    fun launchBuySale(context: Activity) {
          // Does nothing until querySkuDetails has supplied the sale's SkuDetails.
          sale.skuDetails?.let {
            launchBuy(context, it)
          }
    }

    fun launchBuy(context: Activity, skuDetails: SkuDetails) {
        val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // The outcome of the flow reaches the client listener set in setupBilling.
        billingClient?.launchBillingFlow(context, purchaseParams)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> { purchases?.forEach { handlePurchase(it) }}
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        if (verifyValidSignature(purchase.originalJson, purchase.signature)) {
            finishConsume(purchase)
        }
    }

    private fun finishConsume(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // Consuming lets the product be bought again. Credit waits for an OK consume, so a failed
        // consume leaves the purchase owned, and the next queryPurchases retries it.
        billingClient?.consumeAsync(consumeParams) { billingResult, outToken ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Both the list and the sale are checked because the sale sku is not in
                    // shopList.
                    shopList.forEach { shopData->
                        checkSkuToProcess(shopData,purchase.sku)
                    }
                    checkSkuToProcess(sale,purchase.sku)
                }
            }
        }
    }

    private fun checkSkuToProcess(shopData: ShopData,purchaseSku: String) {
        if(shopData.sku == purchaseSku){
            // Entries flagged removeAds turn ads off before the brains are added.
            if(shopData.removeAds) AdsSelector.getInstance().removeAds(context)
            addBrains(shopData.brains)
            _showCongrats.value = shopData.brains
        }
    }

    private fun addBrains(brains: Int) {
        // The balance change goes to the MainManager instance obtained for this context.
        MainManager.getInstance(context).addBrains(brains)
    }

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        //TODO: validate this data and signature with your security algorithm
        return true
    }
}
