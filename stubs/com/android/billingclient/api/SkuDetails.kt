// Stand-in for the Play Billing library's SkuDetails (v3 API shape), which is not served here: a
// product known to the fake store in BillingClient.
package com.android.billingclient.api

class SkuDetails(val sku: String, val price: String)
