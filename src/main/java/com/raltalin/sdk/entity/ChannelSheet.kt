/*
 * Pairs one Meta with a non-null list of Record entries, compared by value.
 */
package com.raltalin.sdk.entity

data class ChannelSheet(
    val meta: Meta,
    val record: List<Record>
)
