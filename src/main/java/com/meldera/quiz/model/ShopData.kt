/*
 * One shop entry: SKU, brains granted, a mutable display price, free and ad-removal flags, view
 * type and optional billing SkuDetails.
 */
package com.meldera.quiz.model

import com.android.billingclient.api.SkuDetails

data class ShopData (
    val sku : String,
    val visible: Boolean,
    val brains: Int,
    var price: String,
    val free: Boolean,
    val removeAds: Boolean,
    val imgRsc: Int,
    val viewType: Int,
    val txtRscSeparator: Int = 0,
    var skuDetails: SkuDetails? = null,
)
