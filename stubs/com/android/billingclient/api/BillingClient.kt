// Stand-in for the Play Billing library (v3 API shape), which is not served here: a process-wide
// fake store that answers unpaid. The connection succeeds; the store knows no product and holds no
// purchase unless a test adds them with the hooks below; a purchase flow buys nothing (the
// listener hears USER_CANCELED); consuming removes the owned purchase. Callbacks are posted to the
// main thread, as the real client's are.
//
// Test hooks (the store is static, so set it before the screen builds its client, and clear it
// between tests):
//     BillingClient.addTestProduct(sku: String, price: String)  - a product the store knows
//     BillingClient.addTestPurchase(sku: String)                - an owned purchase of sku
//     BillingClient.clearTestStore()                            - no products, no purchases
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener!!)
    }

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        post {
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /** Answers with the known products among those asked. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = params.skusList.filter { products.containsKey(it) }
            .map { SkuDetails(it, products.getValue(it)) }
        post { listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found.toMutableList()) }
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponseCode.OK, ArrayList(purchases))

    /** Nothing is bought: the purchases listener hears USER_CANCELED. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.USER_CANCELED)
        post { listener.onPurchasesUpdated(result, null) }
        return result
    }

    /** Removes the owned purchase with the given token and answers OK (ITEM_NOT_OWNED if none). */
    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val removed = purchases.removeAll { it.purchaseToken == params.purchaseToken }
        val code = if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        post { listener.onConsumeResponse(BillingResult(code), params.purchaseToken) }
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        /** Known products: sku to price. */
        private val products = LinkedHashMap<String, String>()
        /** Owned purchases. */
        private val purchases = ArrayList<Purchase>()

        fun newBuilder(context: Context): Builder = Builder(context)

        fun addTestProduct(sku: String, price: String) {
            products[sku] = price
        }

        fun addTestPurchase(sku: String) {
            purchases.add(Purchase(sku, UUID.randomUUID().toString()))
        }

        fun clearTestStore() {
            products.clear()
            purchases.clear()
        }
    }
}
