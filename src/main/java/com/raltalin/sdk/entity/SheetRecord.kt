/*
 * Minimal sheet entry with an Int sheetId, a name and a cover list declared non-null.
 */
package com.raltalin.sdk.entity

data class SheetRecord (
    val sheetId : Int,
    val cover : List<Cover>,
    val sheetName : String
)
