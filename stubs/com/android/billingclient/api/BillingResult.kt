// Stand-in for the Play Billing library's BillingResult (v3 API shape), which is not served here.
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
