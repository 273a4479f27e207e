/*
 * Immutable data class holding avatar, code and name strings, compared by value.
 */
package com.raltalin.sdk.entity

data class Author(
    val avatar: String,
    val code: String,
    val name: String
)
