package com.raltalin.sdk.entity

/**
 * Holds one priced plan; every field is a non-null value.
 */
data class MemberPrices(
    val originalPrice: Int,
    val discountPrice: Int,
    val name: String,
    val days: Int,
    val id: Int,
    val firstPrice: Int
)
