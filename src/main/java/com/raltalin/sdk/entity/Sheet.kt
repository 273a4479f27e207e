/*
 * Pairs one Meta value with a non-null list of SheetRecord entries.
 */
package com.raltalin.sdk.entity

data class Sheet (
    val meta : Meta,
    val record : List<SheetRecord>
)
