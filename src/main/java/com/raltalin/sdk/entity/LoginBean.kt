/*
 * Holds a single non-null token string, with no other fields.
 */
package com.raltalin.sdk.entity

data class LoginBean (
    val token:String
)
