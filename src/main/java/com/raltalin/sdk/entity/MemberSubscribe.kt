package com.raltalin.sdk.entity

/**
 * Holds one order record; the fees are Int values and all the times are kept as String values.
 */
data class MemberSubscribe(
    val subject: String,
    val clientId: String,
    val orderId: String,
    val totalFee: Int,
    val outTotalFee: Int,
    val outTradeNo: String,
    val createTime: String,
    val startTime: String,
    val endTime: String
)
