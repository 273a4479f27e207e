/*
 * Record's fields minus the music list, and not Serializable; sheetId is Long, and tag and cover
 * may be null.
 */
package com.raltalin.sdk.entity

data class SheetDetail (
    val sheetId : Long,
    val sheetName : String,
    val musicTotal : Int,
    val type : Int,
    val describe : String,
    val free : Int,
    val price : Int,
    val tag : List<Tag>?,
    val cover : List<Cover>?
)
