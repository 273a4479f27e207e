package com.raltalin.sdk.entity

/**
 * 试听音乐
 */
data class TrialMusic(
    val expires: Long,
    val fileSize: Int, //文件大小
    val fileUrl: String,//试听音频文件url
    val musicId: String,//音乐ID
    val waveUrl: String//波形图url
)
