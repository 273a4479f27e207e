package com.raltalin.sdk.entity

/**
 * STAND-IN for the online-music SDK's track record (the SDK cannot be had here), with the fields
 * the app reads.
 */
data class MusicRecord(
    val musicId: String,
    val musicName: String,
    val bpm: Int,
    val duration: Int,
    val cover: List<Cover>,
    val artist: List<Desc>,
    val author: List<Author>,
    val composer: List<Composer>
)
