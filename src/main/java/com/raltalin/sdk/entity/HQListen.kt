/*
 * Every field is nullable, so readers must null-check each one before use.
 */
package com.raltalin.sdk.entity

/**
 * expires is a Long, while subVersions nests further Hq entries.
 */
data class HQListen(
    val expires: Long?,
    val fileSize: Int?,
    val fileUrl: String?,
    val musicId: String?,
    val dynamicLyricUrl: String?,
    val staticLyricUrl: String?,
    val songKind: String?,
    val scoreUrl: String?,
    val accurateLyricUrl: String?,
    val subVersions: List<Hq>?
)
