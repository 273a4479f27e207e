package com.raltalin.sdk.entity

/**
 * 完成授权音乐订单
 *
 * @param HForderId 订单号(sdk生成)
 * @param createTime 创建时间
 * @param deadline 支付过期时间
 * @param music 授权下载的音乐列表
 * @param orderId 第三方自定义的订单id, 可回调预留, 如不传由站点生成
 * @param subject 订单名称
 * */
data class OrderMusic(
    val HForderId: String,
    val createTime: String,
    val deadline: String,
    val music: List<OrderDetail>,
    val orderId: String,
    val subject: String,
    val totalFee: Int
)
