package com.raltalin.sdk.entity

/**
 * 歌曲
 *
 * @param musicId  歌曲id
 * @param musicName 歌曲名称
 * @param albumId 专辑id
 * @param albumName 专辑名称
 * @param duration 规范时长,(单位:秒)
 * @param bpm 最小bpm
 * @param integratedLoudness 响度
 * @param auditionBegin 标准试听片段开始点器（精确到毫秒）
 * @param auditionEnd 标准试听片段结束点器 （精确到毫秒）
 * @param intro 简介
 * @param tag 标签
 * @param fileUrl 子曲目下载链接
 * @param versionName 歌曲版本名称：以用途进行命名（循环、演唱会等）
 * @param expires 子曲目下载链接过期时间
 * @param fileSize 文件大小
 * @param dynamicLyricUrl 逐字歌词
 * @param staticLyricUrl 静态歌词
 * @param waveUrl 波形文件
 * @param cover 封面
 * @param artist 艺人
 * @param author 作词
 * @param composer 作曲
 * @param arranger 编曲
 * @param versions 版本信息
 *
 */
data class OrderDetail(
    val musicId: String,
    val musicName: String?,
    val albumId: String?,
    val albumName: String?,
    val duration: Int?,
    val bpm: Int?,
    val integratedLoudness: Double?,
    val auditionBegin: Int?,
    val auditionEnd: Int?,
    val intro: String?,
    val tag: List<Tag>?,
    val fileUrl: String,
    val versionName: String?,
    val expires: Long,
    val fileSize: Int,
    val dynamicLyricUrl: String?,
    val staticLyricUrl: String?,
    val waveUrl: String?,
    val cover: List<Cover>?,
    val artist: List<Desc>?,
    val author: List<Author>?,
    val composer: List<Composer>?,
    val arranger: List<Desc>?,
    val versions: List<Version>?
)
