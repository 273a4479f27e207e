/*
 * Immutable value holding file and wave URLs, file size and an expires time for one musicId.
 */
package com.raltalin.sdk.entity

data class TrafficListenMixed(
    val expires: Long,
    val fileSize: Int,
    val fileUrl: String,
    val musicId: String,
    val waveUrl: String
)
