package com.raltalin.sdk.entity

/**
 * One track version; auditionBegin and auditionEnd bound its preview window.
 */
data class Version(
    val auditionBegin: Int, //开始时间
    val auditionEnd: Int,//结束时间
    val duration: Int,//时长
    val free: Int,//免费标志
    val majorVersion: Boolean,//是否主版本
    val musicId: String,//音乐ID
    val name: String, //版本名
    val price: Int//售价
)
