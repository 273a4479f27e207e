package com.raltalin.sdk.entity

/**
 * Repeats the order fields of MemberSubscribe without the start and end times, and adds deadLine,
 * qrCode and a Long expires.
 */
data class MemberSubscribePay(
    val subject: String,
    val clientId: String,
    val orderId: String,
    val totalFee: Int,
    val outTotalFee: Int,
    val outTradeNo: String,
    val deadLine: String,
    val qrCode: String,
    val createTime: String,
    val expires: Long
)
