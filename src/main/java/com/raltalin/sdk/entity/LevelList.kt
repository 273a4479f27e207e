/*
 * Recursive tree node: each key and name owns a non-null list of child nodes.
 */
package com.raltalin.sdk.entity

data class LevelList(
    val key: String,
    val name: String,
    val child: List<LevelList>
)
