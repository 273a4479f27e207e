package com.raltalin.sdk.entity

/**
 * Holds file details; the first four fields may be null, but the three URL fields cannot.
 */
data class MemberHQListen(
    val musicId: String?,
    val expires: Long?,
    val fileUrl: String?,
    val fileSize: Int?,
    val waveUrl: String,
    val dynamicLyricUrl: String,
    val staticLyricUrl: String
)
