/*
 * Serializable sheet record whose cover, music and tag lists may be null; serializing it requires
 * each list element to be Serializable too.
 */
package com.raltalin.sdk.entity

import java.io.Serializable

data class Record (
    val cover: List<Cover>?,
    val describe: String  ,
    val free: Int  ,
    val music: List<MusicRecord>?,
    val musicTotal: Int,
    val price: Int  ,
    val sheetId: Long  ,
    val sheetName: String,
    val tag: List<Tag>?,
    val type: Int
):Serializable
