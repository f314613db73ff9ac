// Stand-in for the Play Billing library's Purchase (v3 API shape), which is not served here: a
// purchase made by the fake store in BillingClient; it carries no signature.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val sku: String, val purchaseToken: String) {

    val originalJson: String =
        JSONObject().put("productId", sku).put("purchaseToken", purchaseToken).toString()

    val signature: String = ""

    class PurchasesResult(val responseCode: Int, val purchasesList: MutableList<Purchase>?)
}
