/*
 * Same shape as VipSheet, but its record list holds MusicRecord entries.
 */
package com.raltalin.sdk.entity

data class VipSheetMusic(
    val meta: MetaInfo,
    val record: List<MusicRecord>
)
