package com.raltalin.sdk.entity

/**
 * 订单授权
 * @param fileUrl 子曲目下载链接, 可多个, 由版本决定
 */
data class OrderAuthorization(
    val fileUrl: List<String>
)
