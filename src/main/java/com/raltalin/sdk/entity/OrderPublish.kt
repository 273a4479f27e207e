/*
 * Immutable value pairing an order ID string with a work ID string.
 */
package com.raltalin.sdk.entity

data class OrderPublish(
    val orderId: String,
    val workId: String
)
