/*
 * Sheet summary with an Int sheetId and a createTime held as text.
 */
package com.raltalin.sdk.entity

data class RecordInfo (
    val createTime : String,
    val sheetId : Int,
    val sheetName : String,
    val type : Int
)
