/*
 * Holds a MetaInfo block together with its list of RecordInfo entries.
 */
package com.raltalin.sdk.entity

data class VipSheet(
    val meta: MetaInfo,
    val record: List<RecordInfo>
)
